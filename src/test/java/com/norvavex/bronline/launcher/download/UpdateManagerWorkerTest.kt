/*
 * UpdateManagerWorker (issue 6, job 2): a foreground progress notification with a Cancel action
 * while the engine stand-in downloads from the CDN stand-in; the result and the finished
 * notification follow the engine's answer; the bar is capped at 100.
 */
package com.norvavex.bronline.launcher.download

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.Notification.EXTRA_PROGRESS
import android.app.NotificationManager
import android.content.Context
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestForegroundUpdater
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.norvavex.bronline.CdnServer
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Builds UpdateManagerWorker instances with a foreground updater that records every notification
 * they set, then runs doWork against local CdnServer instances. The first run gets no json.zip; it
 * must fail and leave no notification under id 89377. The second run gets every file; it must
 * succeed and post that notification. The recorded notifications must then show one Cancel action
 * carrying the worker's id, and a progress above zero. createForegroundInfo is called directly to
 * check that the bar is capped.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateManagerWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun runsInForegroundWithCancelAndReportsResult() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Granted so the worker may post notifications on API levels that need this runtime
        // permission.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val shown = mutableListOf<Notification>()
        // A factory, so each run gets a fresh worker, while shown collects the notifications from
        // both runs.
        val worker = { TestListenableWorkerBuilder<UpdateManagerWorker>(app)
            .setForegroundUpdater(object : TestForegroundUpdater() {
                override fun setForegroundAsync(c: Context, id: UUID, info: ForegroundInfo) =
                    super.setForegroundAsync(c, id, info).also { shown += info.notification }
            }).build() }
        val finished = { shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(89377) }
        CdnServer(CdnServer.MAIN, setOf("files/json.zip")).use {
            assertEquals(Result.failure(), runBlocking { worker().doWork() })
        }
        assertNull(finished())
        val w = worker()
        CdnServer(CdnServer.MAIN).use { assertEquals(Result.success(), runBlocking { w.doWork() }) }
        assertNotNull(finished())
        // single also checks that there is exactly one action.
        val action = shown.last().actions.single()
        assertEquals("Cancel", action.title)
        // The action's saved intent must include this worker's id.
        assertTrue(shadowOf(action.actionIntent).savedIntent.toUri(0).contains(w.id.toString()))
        assertTrue(shown.any { it.extras.getInt(EXTRA_PROGRESS) > 0 })
        // 150 goes in and 100 comes out, so the bar is capped at its maximum.
        assertEquals(100, w.createForegroundInfo(150f, "").notification.extras.getInt(EXTRA_PROGRESS))
    }
}
