/*
 * Tests of the privacy consent that JNIActivity shows on a fresh start (issue 7 job 1, issue 2 start check).
 */
package com.norvavex.bronline.launcher.dialogs

import android.content.Intent
import android.os.Looper
import android.view.View
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.preferences.Preferences
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts JNIActivity with no stored consent and drives the PrivacyPolicyDialog it shows. Both
 * fields are set when the test instance is created, so the dialog is the latest one the launched
 * activity opened. tap clicks a view and then advances the main looper clock by 300 ms. opened
 * pops the next started activity's action and URI, and gives null when none was started.
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyDialogTest {
    private val activity = Robolectric.buildActivity(JNIActivity::class.java).setup().get()
    private val dialog = ShadowDialog.getLatestDialog() as PrivacyPolicyDialog

    // Taps a view and lets its press animation end
    private fun tap(id: Int) {
        dialog.findViewById<View>(id).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun opened() = shadowOf(activity).nextStartedActivity?.let { it.action to it.dataString }

    @Test
    fun okStoresConsentAndShowsUpdateManager() {
        assertTrue(dialog.isShowing)
        tap(R.id.button_ok)
        assertFalse(dialog.isShowing)
        // Consent is stored under the PRIVACY key, and the fragment tagged 86 is added.
        assertTrue(Preferences.getBoolean(activity, "PRIVACY"))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("86"))
    }

    @Test
    fun linksThrottleBackAndNo() {
        tap(R.id.text_view_privacy_policy_link)
        tap(R.id.text_view_offer_link) // 300 ms after the last tap: ignored
        assertEquals(Intent.ACTION_VIEW to activity.getString(R.string.privacy_policy_link), opened())
        // The second link tap started nothing.
        assertNull(opened())
        tap(R.id.text_view_offer_link)
        assertEquals(Intent.ACTION_VIEW to activity.getString(R.string.offer_dialog_link), opened())
        // Back is swallowed, and the dialog stays open.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        idle() // past the 500 ms throttle
        tap(R.id.button_no)
        assertFalse(dialog.isShowing)
        // No finishes the activity and leaves consent unset.
        assertTrue(activity.isFinishing)
        assertFalse(Preferences.getBoolean(activity, "PRIVACY"))
    }
}
