/*
 * Action run when the privacy-policy link's press animation ends: opens the policy page in the
 * browser through the dialog's owner activity (nothing happens without one).
 */
package com.norvavex.bronline.launcher.dialogs

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import com.norvavex.bronline.R

class PrivacyPolicyLinkAnimationEnd(private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        dialog.ownerActivity?.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(dialog.context.getString(R.string.privacy_policy_link)))
        )
    }
}
