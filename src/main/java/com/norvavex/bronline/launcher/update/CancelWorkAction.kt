/*
 * Cancels a named unique WorkManager job only if some work info exists for it, suspending until
 * the query's future completes. It then prunes finished work records and, when notifications may
 * be posted, removes the notification with notifyId.
 */
package com.norvavex.bronline.launcher.update

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.WorkManager
import androidx.work.await

suspend fun cancelWorkAction(
    activity: Activity,
    workName: String,
    notifyId: Int
) {
    WorkManager.getInstance(activity).apply {
        if (getWorkInfosForUniqueWork(workName).await().isNotEmpty()) {
            cancelUniqueWork(workName)
            pruneWork()
            if (ContextCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                NotificationManagerCompat.from(activity)
                    .cancel(notifyId)
            }
        }
    }
}
