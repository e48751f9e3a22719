/*
 * Start runner (not a test): runs the launcher's JNIActivity under Robolectric as a fresh install,
 * lets it talk to the CDN stand-in on 127.0.0.1, prints the texts on screen (views and any dialog)
 * and writes target/start/screen.png. With -Dstart.accept=true it also accepts the privacy dialog
 * and shows what follows. Run through start.sh.
 */
package com.norvavex.bronline

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvavex.bronline.game.core.JNIActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartLauncher {

    @Test
    fun start() {
        setUpDevice()
        val activity = Robolectric.buildActivity(JNIActivity::class.java).setup().get()
        runFor(3_000)
        show(activity, "start")
        if (System.getProperty("start.accept") == "true") {
            (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.button_ok).performClick()
            runFor(15_000)
            show(activity, "accepted")
        }
        // What the launcher logged of its jobs (crashlyticsLog)
        ShadowLog.getLogsForTag("BR").forEach { println("  log: ${it.msg}") }
    }

    /** The device: a Wi-Fi network with internet and 4 GiB free in the app's external files dir. */
    private fun setUpDevice() {
        val app = RuntimeEnvironment.getApplication()
        val connectivityManager = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 2_000_000, 1_000_000, 1_000_000)
    }

    /** Runs the main looper while the background work (network, downloads) goes on. */
    private fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun show(activity: JNIActivity, name: String) {
        val root = activity.window.decorView
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("== Screen ($name)")
        printTexts(root)
        dialog?.let { println("== Dialog"); printTexts(it.window!!.decorView) }
        ShadowToast.getTextOfLatestToast()?.let { println("== Last toast: $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.draw(canvas)
        val out = File("target/start").apply { mkdirs() }
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Written ${File(out, "$name.png").absolutePath}")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
