/*
 * Tests of the launcher's update checks (issue 7 jobs 2-7): notification permission, network watch,
 * storage, the Firestore error report, cancelling the download work and the speed text.
 */
package com.norvavex.bronline.launcher.update

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.*
import android.os.Build
import android.os.Environment
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.firestore.FirebaseFirestore
import com.norvavex.bronline.CdnServer
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.launcher.download.UpdateManagerWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric gives each test method a fresh class instance, so activity and cm below are rebuilt
 * for every test.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateChecksTest {
    /**
     * A fully set-up FragmentActivity; ask() attaches its fragments to it, and the checkers under
     * test receive it as their context.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The test shapes the network state through this ConnectivityManager's shadow (capabilities,
     * active network, registered callbacks).
     */
    private val cm = activity.getSystemService(ConnectivityManager::class.java)

    /**
     * Records each requested permission instead of showing a system dialog. It never delivers a
     * result, so the callback in ask() only runs if the checker calls it itself.
     */
    class Launcher : ActivityResultLauncher<String>() {
        val asked = mutableListOf<String>()
        override fun launch(input: String, options: ActivityOptionsCompat?) { asked += input }
        override fun unregister() {}
        override val contract = ActivityResultContracts.RequestPermission()
    }

    // Asks from a new fragment: the permissions launched and whether the callback ran
    private fun ask(): Pair<List<String>, Boolean> {
        // A new fragment per call, added with commitNow so it is attached before the checker uses
        // it.
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        val launcher = Launcher()
        var called = false
        NotificationPermissionChecker.askNotificationPermission(activity, fragment, launcher) { called = true }
        // asked is the launcher's live list, so a caller holding it also sees launches made later,
        // such as after a dialog button is clicked.
        return launcher.asked to called
    }

    /**
     * Builds capabilities with only the given transports and no capabilities; callers add
     * NET_CAPABILITY_INTERNET where the network must count as online.
     */
    private fun caps(vararg transports: Int) = ShadowNetworkCapabilities.newInstance().also { c ->
        transports.forEach { shadowOf(c).addTransportType(it) }
    }

    /**
     * NetworkConnectionChecker is used statically, so unregistering here keeps one test's network
     * callback out of the next test.
     */
    @After
    fun tearDown() = NetworkConnectionChecker.unregister()

    @Test
    fun notificationPermissionGranted() {
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        // With the permission already granted, nothing is launched and the callback runs at once.
        assertEquals(emptyList<String>() to true, ask())
    }

    @Test
    fun notificationPermissionRequest() {
        // With no rationale due, the permission is requested directly and the callback does not
        // run.
        assertEquals(listOf(POST_NOTIFICATIONS) to false, ask())
        // Once a rationale is due, a dialog is expected instead of a request; nothing is launched
        // until its positive button is clicked.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true)
        val (asked, called) = ask()
        assertTrue(asked.isEmpty())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The click's effect is posted to the main looper, so the looper is idled before checking
        // the launcher's list.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(POST_NOTIFICATIONS) to false, asked to called)
        val sdk = Build.VERSION.SDK_INT
        // Below API 33, POST_NOTIFICATIONS is not a runtime permission, so at SDK 32 the callback
        // is expected to run with nothing requested. The finally block restores the static field
        // so later tests see the real SDK level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            assertEquals(emptyList<String>() to true, ask())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun networkWatch() {
        val network = cm.activeNetwork!!
        shadowOf(cm).setNetworkCapabilities(network, caps().also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) })
        var lost = 0
        var back = 0
        // Starting from true shows that registering while online reports nothing (0 to 0).
        NetworkConnectionChecker.isInternetAvailable = true
        NetworkConnectionChecker.register(activity, { lost++ }, { back++ })
        assertEquals(0 to 0, lost to back)
        // single() also asserts that exactly one callback was registered.
        val callback = shadowOf(cm).networkCallbacks.single()
        callback.onLost(network)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        callback.onAvailable(network)
        // A second onAvailable while already online must not count as another restore, so back
        // stays at 1.
        callback.onAvailable(network)
        assertEquals(1 to 1, lost to back)
        assertEquals("Connection restored", ShadowToast.getTextOfLatestToast())
        // Wi-Fi goes while cellular stays: still online, until cellular goes too
        val cellular = ShadowNetwork.newInstance(2)
        callback.onAvailable(cellular)
        callback.onLost(network)
        assertEquals(1 to true, lost to NetworkConnectionChecker.isInternetAvailable)
        callback.onLost(cellular)
        assertEquals(2 to false, lost to NetworkConnectionChecker.isInternetAvailable)
        NetworkConnectionChecker.unregister()
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
    }

    @Test
    fun networkStartsOffline() {
        var lost = 0
        NetworkConnectionChecker.isInternetAvailable = true
        NetworkConnectionChecker.register(activity, { lost++ }, {})
        assertEquals(1, lost)
        assertFalse(NetworkConnectionChecker.isInternetAvailable)
    }

    @Test
    fun networkType() {
        // Each transport, set alone on the active network, maps to its expected name; VPN has no
        // name of its own and gives "Unknown".
        val names = mapOf(TRANSPORT_WIFI to "Wi-Fi", TRANSPORT_CELLULAR to "Cellular", TRANSPORT_ETHERNET to "Ethernet",
            TRANSPORT_BLUETOOTH to "Bluetooth", TRANSPORT_VPN to "Unknown")
        names.forEach { (transport, name) ->
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps(transport))
            assertEquals(name, NetworkConnectionChecker.getNetworkType(activity))
        }
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("No connection", NetworkConnectionChecker.getNetworkType(activity))
    }

    @Test
    fun storage() {
        assertTrue(ExternalStorageChecker.isExternalStorageAvailable(activity))
        // Robolectric's StatFs uses 4096-byte blocks, and the expected value uses the available
        // count (300), not the free one (500): 300 × 4096 = 1,228,800 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 300)
        assertEquals(300L * 4096, ExternalStorageChecker.getAvailableInternalStorage())
        ShadowStatFs.registerStats("/res", 1000, 800, 768)
        // 768 available blocks × 4096 = 3,145,728 bytes, exactly 3 MiB, so getFreeSpace is
        // expected to answer in MiB.
        assertEquals(3L, MemorySpaceChecker.getFreeSpace("/res"))
    }

    @Test
    fun notEnoughSpace() {
        ShadowStatFs.registerStats("/res", 1, 1, 1)
        // A null path gives -1.
        assertEquals(-1L, MemorySpaceChecker.getFreeSpace(null))
        // The first call passes and must show no dialog; the second fails and shows the shortfall
        // message.
        assertTrue(MemorySpaceChecker.isEnoughFreeSpace(activity, 800.0, 800))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(MemorySpaceChecker.isEnoughFreeSpace(activity, 1000.0, 800))
        assertEquals("Free 750 MB more to download the update.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun errorReport() = CdnServer(CdnServer.MAIN).use {
        // The stub keeps one collection per path for the whole run, so the test counts the
        // documents added relative to the count before.
        val docs = FirebaseFirestore.collection("ContentUpdateSystemV2").documents
        val count = docs.size
        val jni = Robolectric.buildActivity(JNIActivity::class.java).create().get()
        Preferences.putString(jni, "players_nick", "Nick")
        // 768 blocks give the expected freeSpace of 3 (MiB).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 800, 768)
        FirebaseFirestoreErrorSender.send(jni, jni, "1", "boom")
        assertEquals(count + 1, docs.size)
        val doc = docs.values.last()
        // currentVer 0 matches the JNILib stub's answer while no patch_version.txt exists in the
        // content dir.
        assertEquals(listOf("Robolectric robolectric", "Cellular", 3L, "Nick", 0, 2, "1", "boom"),
            listOf("device", "networkType", "freeSpace", "nickName", "currentVer", "targetVer", "error", "message").map { doc[it] })
    }

    @Test
    fun errorReportNeedsStorage() {
        val docs = FirebaseFirestore.collection("ContentUpdateSystemV2").documents
        val count = docs.size
        // Without a context and activity, no document may be added.
        FirebaseFirestoreErrorSender.send(null, null, "1", "boom")
        assertEquals(count, docs.size)
    }

    @Test
    fun cancelWork() {
        WorkManagerTestInitHelper.initializeTestWorkManager(activity)
        val work = WorkManager.getInstance(activity)
        // The one-hour delay keeps the work enqueued but not run, so the cancel has something to
        // remove.
        work.enqueueUniqueWork("w", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<UpdateManagerWorker>().setInitialDelay(1, TimeUnit.HOURS).build())
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        val notifications = activity.getSystemService(NotificationManager::class.java)
        notifications.notify(7, Notification.Builder(activity, "c").build())
        // A name that matches no work leaves notification 7 in place. The matching name "w" must
        // remove both the unique work and the notification.
        runBlocking { cancelWorkAction(activity, "other", 7) }
        assertEquals(1, shadowOf(notifications).size())
        runBlocking { cancelWorkAction(activity, "w", 7) }
        assertTrue(work.getWorkInfosForUniqueWork("w").get().isEmpty())
        assertEquals(0, shadowOf(notifications).size())
    }

    @Test
    fun speedText() {
        val formatter = SpeedFormatter(0.001)
        // With threshold 0.001, 0.0005 shows as "0.00" while 0.001 and 0.01 both show as "0.01".
        // The true flag gives six decimals for 0.1234567.
        assertEquals(listOf("0.123457", "0.00", "0.01", "0.01", "1.50"), listOf(formatter.format(0.1234567, true),
            formatter.format(0.0005), formatter.format(0.001), formatter.format(0.01), formatter.format(1.5)))
    }
}
