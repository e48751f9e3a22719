/*
 * The launcher activity: asks for privacy consent once, then shows the update manager (GUI 86) and
 * checks for a content update. It shows the view models' errors, the launcher background, forwards
 * engine error events to Firestore, loads the game configuration once the content is up to date,
 * and reports analytics sessions.
 */
package com.norvavex.bronline.game.core

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.firebase.installations.FirebaseInstallations
import com.norvavex.bronline.R
import com.norvavex.bronline.common.MarketAnalytic
import com.norvavex.bronline.game.GUIManager
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.game.core.viewmodel.JNIActivityViewModel
import com.norvavex.bronline.game.ui.dialog.SimpleDialog
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.dialogs.PrivacyPolicyDialog
import com.norvavex.bronline.launcher.update.FirebaseFirestoreErrorSender
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject

class JNIActivity : FragmentActivity() {

    companion object {
        /**
         * Hides the status and navigation bars; they come back for a moment on a swipe.
         */
        @JvmStatic
        fun hideSystemUI(window: Window?, view: View) {
            window ?: return
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, view).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    private val mainActivityViewModel: MainActivityViewModel by viewModels()
    private val jniActivityViewModel: JNIActivityViewModel by viewModels()
    private lateinit var backgroundView: ImageView
    private var firebaseInstallationId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher background under the GUI container
        backgroundView = ImageView(this).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(getColor(R.color.launcher_background))
            addView(backgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(FrameLayout(context).apply { id = R.id.gui_container }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
        GUIManager.getInstance().activity = this
        FirebaseInstallations.getInstance().id.addOnSuccessListener { firebaseInstallationId = it }

        observeViewModels()
        onBackPressedDispatcher.addCallback(this) { GUIManager.getInstance().shownGUI()?.newBackPress() }

        MarketAnalytic.getEngine().apply {
            reportAppOpen(this@JNIActivity)
            reportInstallIfFirstTime()
            requestDeferredDeeplinkParameters()
        }

        if (savedInstanceState == null) {
            if (Preferences.getBoolean(this, "PRIVACY")) startUpdateManager() else showPrivacyPolicy()
        }
    }

    private fun showPrivacyPolicy() {
        PrivacyPolicyDialog(this).apply {
            onOkButtonClickCallback = { startUpdateManager() }
            // The dialog itself finishes the activity on No
            onCancelButtonClickCallback = {}
        }.show()
    }

    private fun startUpdateManager() {
        GUIManager.getInstance().showGUI(86, JSONObject())
        mainActivityViewModel.checkUpdateForUpdateManager({}, {})
    }

    private fun observeViewModels() {
        val showError = { text: String? ->
            SimpleDialog.show(this, getString(R.string.error_string), text.orEmpty()) { finish() }
        }
        mainActivityViewModel.mutableOnErrorResponse.observe(this) { showError(it) }
        jniActivityViewModel.restartErrorLiveData.observe(this) { showError(it) }
        mainActivityViewModel.bgImageLiveData.observe(this) { backgroundView.setImageBitmap(it) }
        // The content is up to date: load the game configuration
        mainActivityViewModel.dbUpdatedLiveData.observe(this) { if (it) jniActivityViewModel.requestJson() }
        lifecycleScope.launch {
            App.appComponent().updateManagerErrorCallbackData().errorEvents.collect {
                FirebaseFirestoreErrorSender.send(this@JNIActivity, this@JNIActivity, it.optString("c"), it.optString("em"))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        MarketAnalytic.getEngine().resumeSession(this)
    }

    override fun onPause() {
        MarketAnalytic.getEngine().pauseSession(this)
        super.onPause()
    }

    /**
     * The id Firebase Installations gave this install, or null before it answered.
     */
    fun getFirebaseInstallationId(): String? = firebaseInstallationId
}
