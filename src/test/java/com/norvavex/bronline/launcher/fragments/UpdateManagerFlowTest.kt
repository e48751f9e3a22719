/*
 * Update manager end to end (issue 6): JNIActivity with its update screen (GUI 86), view models and
 * WorkManager, the engine stand-in against the CDN stand-in (manifest: 3 files, 5476 bytes, version
 * 2); then the screen's rules. Feature flags are served per test.
 */
package com.norvavex.bronline.launcher.fragments

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.Looper
import android.view.View.VISIBLE
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import com.norvavex.bronline.CdnServer
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.game.core.viewmodel.JNIActivityViewModel
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.dialogs.NotEnoughSpaceDialog
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import java.io.File
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class UpdateManagerFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    // The directory holding the archives, patch_version.txt and update.apk; it is read on each
    // access.
    private val dir get() = app.getExternalFilesDir(null)!!
    private val wm get() = WorkManager.getInstance(app)
    private val cm get() = app.getSystemService(ConnectivityManager::class.java)
    // Set by start, so every helper that reads f or b needs start to have run first.
    private lateinit var a: JNIActivity
    // Null once the update screen closes, which several tests wait on.
    private val f get() = a.supportFragmentManager.findFragmentByTag("86") as UpdateManagerFragment?
    private val b get() = f!!.binding
    // Work enqueued under this unique name; it stays empty until a download is started, either by
    // the prompt or at once when the size is within the limit.
    private fun work() = wm.getWorkInfosForUniqueWork("UpdateManagerInBackground").get()

    @Before
    fun setUp() {
        // Consent is stored in advance so the privacy dialog does not block the start.
        Preferences.putBoolean(app, "PRIVACY", true)
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Gives the active network internet capability, so the start is not refused as offline.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The CDN stand-in serving these feature flags (limit: download_size_without_confirm). */
    private fun cdn(port: Int = CdnServer.MAIN, limit: Int = 5475, speed: Int = 1 shl 20, missing: Set<String> = setOf()) =
        CdnServer(port, missing).apply {
            // Keeps the file dispatcher, so every request except the flags file is still served by
            // it.
            val files = server.dispatcher
            server.dispatcher = object : Dispatcher() {
                // feature-flags.json is answered here unless it is listed as missing, in which
                // case it goes to the wrapped dispatcher, which treats it as missing.
                override fun dispatch(request: RecordedRequest) =
                    if (request.path != "/feature-flags.json" || request.path!!.drop(1) in missing) files.dispatch(request)
                    else MockResponse().setBody("""{"download_size_without_confirm":$limit,"is_enabled_recovery":true,"download_speed_limit":$speed}""")
            }
        }

    /** Runs the main looper (clock included) up to 10 s until c holds; n steps when c never does. */
    private fun until(n: Int = 400, c: () -> Boolean = { false }) {
        // Each step advances both the looper clock and real time by 25 ms, so posted timers and
        // background threads both progress; 400 steps make up the 10 s limit.
        repeat(n) { if (c()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); Thread.sleep(25) }
        // Only the default count fails on timeout, so an explicit n such as until(20) just lets
        // about half a second pass.
        if (n == 400) fail("timed out")
    }

    private fun start() {
        // setup runs create, start and resume, so the update check begins here.
        a = Robolectric.buildActivity(JNIActivity::class.java).setup().get()
    }

    /** Waits for the check's answer and returns whether the screen waits on its prompt. */
    private fun prompted(): Boolean {
        // The size text is set once the check answers, so it marks the end of the check.
        until { b.tvSizeOfUpdate.text.isNotEmpty() }
        // A visible repeat button with no work enqueued means a prompt; if work is already
        // enqueued, the download started without one.
        return b.buttonRepeat.visibility == VISIBLE && work().isEmpty()
    }

    private fun clickYesAndRun(): java.util.UUID {
        // Clicking the button here answers the prompt and enqueues the unique work.
        b.buttonRepeat.performClick()
        // The test driver marks the work's constraints as met, so it runs now.
        return work().single().id.also { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it) }
    }

    @Test
    fun checkAsksWithSizeAndWarnsOfSpace() = cdn().use {
        start()
        // The default limit of 5475 is one byte below the 5476-byte manifest, so the check asks
        // first.
        assertTrue(prompted())
        // 5476 B is about 0.0052 MB, shown rounded up to two places with a comma as the decimal
        // separator.
        assertEquals("Download the update of 0,01 MB?", b.tvSizeOfUpdate.text.toString())
        // No StatFs stats are registered for dir here, and the size test below registers them to
        // keep this warning away.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() is NotEnoughSpaceDialog)
    }

    @Test
    fun yesDownloadsInBackgroundThenFinishes() = cdn().use {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        start()
        prompted()
        val id = clickYesAndRun()
        // Reads the stored input of the work spec to check that the served flags reached the
        // worker.
        val input = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(id.toString())!!.input
        // Both values come from the served flags: is_enabled_recovery true, and
        // download_speed_limit of 1 shl 20.
        assertEquals(true to (1 shl 20), input.getBoolean("isEnabledRecovery", false) to input.getInt("downloadSpeedLimit", 0))
        // The screen closing marks the end of the download.
        until { f == null }
        assertEquals(State.SUCCEEDED, wm.getWorkInfoById(id).get()!!.state)
        // The manifest's version is written once the files are in.
        assertEquals("2", File(dir, "patch_version.txt").readText())
        assertNotNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(89377))
    }

    @Test
    fun engineErrorShowsDialogReportsItAndPromptsAgain() = cdn(limit = 0, missing = setOf("files/json.zip")).use {
        // Clears the documents held for this collection, so only this run's error report is
        // counted.
        val docs = Firebase.firestore.collection("ContentUpdateSystemV2").documents.apply { clear() }
        start()
        prompted()
        val id = clickYesAndRun()
        until { docs.isNotEmpty() }
        // After the report arrives, 20 more steps let the dialog and the button catch up.
        until(20)
        assertTrue(work().single().let { it.id == id && it.state == State.FAILED } && b.buttonRepeat.visibility == VISIBLE)
        val texts = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().map { shadowOf(it).message.toString() }
        // texts is the failure message, so a mismatch lists every dialog message seen.
        assertTrue(texts.toString(), "json.zip: HTTP 404\nCode:1" in texts)
        // The report keeps the code and the message apart, without the Code line that the dialog
        // adds.
        assertEquals("1" to "json.zip: HTTP 404", docs.values.single().let { it["error"] to it["message"] })
    }

    @Test
    fun networkLossCancelsDownloadAndBlocksStart() = cdn(limit = 99999, speed = 2000).use {
        start()
        until { work().isNotEmpty() }
        val id = work().single().id
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)
        // backgrounds.zip arriving shows the download is under way.
        until { File(dir, "backgrounds.zip").exists() }
        // Reports the network as lost to every registered callback.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        until { wm.getWorkInfoById(id).get()!!.state.isFinished && b.buttonRepeat.visibility == VISIBLE }
        assertEquals(State.FAILED, wm.getWorkInfoById(id).get()!!.state)
        // The unfinished json.zip is not left in dir.
        assertFalse(File(dir, "json.zip").exists())
        ShadowToast.reset()
        b.buttonRepeat.performClick()
        // With the network still lost, the repeat is refused with a toast, and the check below
        // shows no new work replaced the failed one.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals(id, work().single().id)
    }

    @Test
    fun upToDateInstallsWaitingApkThenLoadsGame() = cdn().use {
        // All archives and version 2 are in place, so the check finds nothing to download.
        for (n in listOf("images.zip", "backgrounds.zip", "json.zip")) File("stubs/cdn/files/$n").copyTo(File(dir, n))
        File(dir, "patch_version.txt").writeText("2")
        // A waiting update.apk makes the activity request an install before the game loads.
        val apk = File(dir, "update.apk").apply { writeText("apk") }
        start()
        var install: android.content.Intent? = null
        // Captures the install intent once the activity starts it for a result.
        until { shadowOf(a).nextStartedActivityForResult?.intent.also { install = it } != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertNotNull(f)
        // Answering RESULT_OK lets the flow go on to close the screen and load the game data.
        shadowOf(a).receiveResult(install, RESULT_OK, null)
        val main = ViewModelProvider(a)[MainActivityViewModel::class.java]
        val game = ViewModelProvider(a)[JNIActivityViewModel::class.java]
        // The background image and the archive's vehicles list both loading show that the game
        // started after the install.
        until { f == null && main.bgImageLiveData.value != null && game.configurationJsons.value.vehicles != null }
        assertFalse(apk.exists())
    }

    // Runs a standalone update check, waits for the first callback, and returns the view model
    // holding the flags it read.
    private fun checked() = MainActivityViewModel(app).apply {
        var done = false
        checkUpdateForUpdateManager({ done = true }, {})
        until { done }
    }

    @Test
    fun sizeUpToLimitStartsAtOnceAndFlagsFallBack() {
        // Registers free-space stats for dir, so the not-enough-space dialog does not show.
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000)
        // A limit equal to the 5476-byte size counts as within it, so no prompt appears.
        cdn(limit = 5476).use {
            start()
            // prompted returns false because work is already enqueued.
            assertFalse(prompted())
            assertFalse(ShadowAlertDialog.getLatestAlertDialog() is NotEnoughSpaceDialog)
            // It downloads and closes the screen here, not in the next test's activity
            until { f == null }
        }
        cdn(missing = setOf("feature-flags.json")).use {
            // Main has no flags file, so the 7 can only come from the backup.
            cdn(CdnServer.BACKUP, limit = 7).use { assertEquals(7, checked().downloadSizeWithoutConfirm) }
            // Both fail: the defaults (102400 B, no recovery, 512 KiB/s)
            val vm = checked()
            assertEquals(listOf(102400, false, 524288), listOf(vm.downloadSizeWithoutConfirm, vm.isEnabledRecovery(), vm.downloadSpeedLimit.value))
        }
    }

    @Test
    fun progressRules() = cdn().use {
        start()
        prompted()
        // Takes the app-wide callback object, so the test can send progress events to the screen
        // itself.
        val engine = App.appComponent().updateManagerCallbackData()
        fun show(code: Int, json: String, check: () -> Boolean) { engine.call(code, JSONObject(json)); until(c = check) }
        // Byte mode: the total comes from the reset event
        show(2, """{"cfbi":"b","count_b":2097152}""") { b.loadingText.text == "Downloading" }
        // 1048576 of 2097152 bytes is 50 percent, and a cur_s of 2097152 shows as 2.00 MB/s.
        show(0, """{"cfbi":"b","curr_total_b":1048576,"cur_s":2097152}""") { b.progressBar.progress == 50 }
        assertEquals("1.00 of 2.00 MB, 2.00 MB/s", b.loadingPercent.text.toString())
        // Never backwards
        engine.call(0, JSONObject("""{"cfbi":"b","curr_total_b":838861}"""))
        // The lower 838861 bytes, about 40 percent, must not move the bar down.
        until(20)
        assertEquals(50, b.progressBar.progress)
        // File mode; after a reset a lower value shows again
        show(2, """{"cfbi":"f"}""") { b.loadingText.text == "Checking files" }
        // File mode counts files: cfn 1 of cf 4 is 25 percent, which is below the earlier 50 but
        // still shows after the reset.
        show(0, """{"cfbi":"f","cfn":1,"cf":4}""") { b.loadingPercent.text == "1 of 4" && b.progressBar.progress == 25 }
    }
}
