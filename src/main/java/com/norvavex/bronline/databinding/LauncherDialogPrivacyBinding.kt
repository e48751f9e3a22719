/*
 * View binding for launcher_dialog_privacy.xml, as the Android build would generate it.
 */
package com.norvavex.bronline.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norvavex.bronline.R

/**
 * Built only through inflate; each of the five views is found once, when the binding is created.
 */
class LauncherDialogPrivacyBinding private constructor(private val rootView: View) : ViewBinding {
    val textViewPrivacyPolicyLink: TextView = rootView.findViewById(R.id.text_view_privacy_policy_link)
    val textViewAnd: TextView = rootView.findViewById(R.id.text_view_and)
    val textViewOfferLink: TextView = rootView.findViewById(R.id.text_view_offer_link)
    val buttonOk: Button = rootView.findViewById(R.id.button_ok)
    val buttonNo: Button = rootView.findViewById(R.id.button_no)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates with no parent, so the view is detached until the dialog sets it as its content
         * view, and the root's layout_* attributes are ignored.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LauncherDialogPrivacyBinding =
            LauncherDialogPrivacyBinding(inflater.inflate(R.layout.launcher_dialog_privacy, null, false))
    }
}
