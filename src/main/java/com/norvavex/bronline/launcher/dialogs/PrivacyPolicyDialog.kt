/*
 * Shows a full-screen privacy consent dialog that cannot be cancelled, and reports the user's
 * answer through two callbacks. It overrides getContentView and initListeners of the base dialog.
 * Every click goes through the same 500 ms throttle and plays the shared animation before acting.
 * Accepting stores a true PRIVACY preference, while declining dismisses the dialog and finishes
 * the owning activity.
 */
package com.norvavex.bronline.launcher.dialogs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import com.norvavex.bronline.R
import com.norvavex.bronline.databinding.LauncherDialogPrivacyBinding
import com.norvavex.bronline.game.common.DialogNoNavBarFullScreen
import com.norvavex.bronline.game.core.extension.setActionOnAnimationEnd
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.game.core.utils.scanForActivity

class PrivacyPolicyDialog(
    private val _context: Context
) : DialogNoNavBarFullScreen(_context) {
    private val binding: LauncherDialogPrivacyBinding =
        LauncherDialogPrivacyBinding.inflate(_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

    /**
     * Both callbacks must be assigned before any button is tapped, because reading an unset
     * lateinit property throws.
     */
    lateinit var onOkButtonClickCallback: () -> Unit
    lateinit var onCancelButtonClickCallback: () -> Unit

    override fun getContentView(): View {
        return binding.root
    }

    override fun initListeners() {

        // ownerActivity is set only when the context leads to an activity. Otherwise the offer
        // link and the decline finish do nothing, through their null-safe calls.
        val activity = _context.scanForActivity()
        if (activity != null) {
            ownerActivity = activity
        }

        // Back presses and outside taps cannot close the dialog, so the user has to answer with a
        // button.
        isCancelable = false

        // Clicks are ignored if repeated within 500 ms
        binding.textViewPrivacyPolicyLink.setOnClickListener { view: View ->
            if (timeChecker.ifAccess(500L)) {
                anim.setActionOnAnimationEnd(PrivacyPolicyLinkAnimationEnd(this))
                view.startAnimation(anim)
            }
        }

        binding.textViewAnd.visibility = View.VISIBLE
        binding.textViewOfferLink.apply {
            visibility = View.VISIBLE
            setOnClickListener { view ->
                if (timeChecker.ifAccess(500L)) {
                    anim.setActionOnAnimationEnd { ownerActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.offer_dialog_link)))) }
                    view.startAnimation(anim)
                }
            }
        }

        binding.buttonNo.setOnClickListener { view: View ->
            if (timeChecker.ifAccess(500L)) {
                anim.setActionOnAnimationEnd { dismiss().also { ownerActivity?.finish() } }
                view.startAnimation(anim)
                // The cancel callback runs at once, before the animation ends and the dialog is
                // dismissed.
                onCancelButtonClickCallback.invoke()
            }
        }

        binding.buttonOk.apply {
            text = this@PrivacyPolicyDialog.context.getString(R.string.common_ok)
            setOnClickListener { view: View ->
                if (timeChecker.ifAccess(500L)) {
                    // The flag is written only after the press animation finishes, but
                    // onOkButtonClickCallback fires immediately.
                    anim.setActionOnAnimationEnd { dismiss().also { Preferences.putBoolean(this@PrivacyPolicyDialog.context, "PRIVACY", true) } }
                    view.startAnimation(anim)
                    onOkButtonClickCallback.invoke()
                }
            }
        }
    }
}
