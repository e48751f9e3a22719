/*
 * Runs a resource download as a WorkManager foreground job and keeps a progress notification
 * updated while the native download call blocks. doWork first promotes the worker to the
 * foreground, then starts two child coroutines that collect progress and UI events from the
 * injected UpdateManagerCallbackData. Each event writes the shared textPush or percentPush field
 * and launches setForeground with a rebuilt notification. When JNILib.tryDownloadResources
 * returns, a completion notification may be posted, both collectors are cancelled, and the
 * returned boolean becomes the work Result.
 */
package com.norvavex.bronline.launcher.download

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.resources.StringResource
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.data.UpdateManagerCallbackData
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class UpdateManagerWorker(
    val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    companion object {
        /**
         * The two IDs are distinct so that posting the finished notification does not replace the
         * ongoing foreground one.
         */
        private const val FOREGROUND_NOTIFICATION_ID = 89374
        private const val FINISHED_NOTIFICATION_ID = 89377
    }

    @Inject
    lateinit var updateManagerCallbackData: UpdateManagerCallbackData

    @Inject
    lateinit var stringResource: StringResource

    /**
     * This block must stay above textPush, because Kotlin runs initializers in declaration order
     * and textPush reads stringResource; otherwise the lateinit is still unset and access throws.
     */
    init {
        App.appComponent().inject(this)
    }

    /**
     * Shared state written by both event collectors and read each time a progress notification is
     * built; textPush starts as the generic start-of-download text until the first file name
     * arrives. The collectors run on different IO threads, hence volatile.
     */
    @Volatile
    var textPush = stringResource.getString(R.string.common_start_of_download)
    @Volatile
    var percentPush = 0f
    // One notification update at a time, so an older one never lands after a newer one
    private val foregroundLock = Mutex()

    /**
     * Shows a long Toast with the exception message, prints the stack trace and logs the coroutine
     * context under the updateManager tag.
     */
    val coroutineExceptionHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Toast.makeText(this@UpdateManagerWorker.context,
                this@UpdateManagerWorker.stringResource.getString(
                    R.string.common_error_with_key,
                    exception.message.toString()
                ),
                Toast.LENGTH_LONG)
                .show()
            exception.printStackTrace()
            crashlyticsLog(
                    "coroutineContext $context ${Unit}",
                    "BR/updateManager"
            )
        }
    }

    /**
     * ACTION_MAIN with the LAUNCHER category and NEW_TASK, which is needed when starting from a
     * non-activity context, brings JNIActivity up the way a launcher start would.
     */
    val intentForReturnAppInForeground: Intent = Intent(context, JNIActivity::class.java)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .setAction(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)

    /**
     * Shared by the progress and finished notifications; FLAG_IMMUTABLE is required for
     * PendingIntents when targeting API 31 and above.
     */
    val openFragmentPendingIntent: PendingIntent = PendingIntent.getActivity(
        context,
        0,
        intentForReturnAppInForeground,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    @RequiresApi(26)
    private fun createNotificationChannel() {
        val id = applicationContext.getString(R.string.notification_update_manager_channel_id)
        val name = this.context.getString(R.string.notification_download_name)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationChannel = NotificationChannel(id, name, importance)

        val notificationManager = this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
    }

    @SuppressLint("InlinedApi")
    fun createForegroundInfo(
        per: Float,
        text: String
    ): ForegroundInfo {
        val channelId = applicationContext.getString(R.string.notification_update_manager_channel_id)
        val title = applicationContext.getString(R.string.loading_percent)
        // Clamps the bar to the 0..100 range used by setProgress: 137.5 becomes 137 and then 100,
        // while 42.9 truncates to 42.
        val notificationPercent: Int = if (per.toInt() > 100) 100 else per.toInt()
        val cancel = applicationContext.getString(R.string.common_cancel)

        // id is this worker's UUID, so the Cancel action stops exactly this work request.
        val intent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(id)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(text)
            .setSmallIcon(R.drawable.img_logo_br_small)
            .setProgress(100, notificationPercent, false)
            .setOngoing(true)
            .setSilent(true)
            .setContentIntent(openFragmentPendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setAutoCancel(false)
            .addAction(android.R.drawable.ic_delete, cancel, intent)
            .build()

        // From Android Q a foreground service type can be passed, and here it is declared as data
        // sync.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                FOREGROUND_NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(FOREGROUND_NOTIFICATION_ID, notification)
        }
    }

    /**
     * Returns an unbuilt builder, and the caller calls build(); unlike the progress notification
     * it is not ongoing and is dismissed when tapped.
     */
    private fun createDownloadFinishedNotification(): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        val channelId = applicationContext.getString(R.string.notification_update_manager_channel_id)
        val title = applicationContext.getString(R.string.loading_finished)
        return NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setSmallIcon(R.drawable.img_logo_br_small)
            .setContentIntent(openFragmentPendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
    }

    /**
     * WorkManager may ask for this before doWork runs, so it always reports 0 percent with the
     * current text.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return createForegroundInfo(
             0f, textPush
        )
    }

    /**
     * Runs on the IO dispatcher because the native download call blocks its thread for the whole
     * download.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO + coroutineExceptionHandler) {
        setForeground(
            createForegroundInfo(
                0f, textPush
            )
        )

        // Each progress event launches its own child for setForeground so the collect loop never
        // waits on it; the children take turns and each reads the fields when its turn comes.
        val progress = launch {
            updateManagerCallbackData.progressEvents.collect { updateManagerProgressEventCallbackModel ->
                percentPush = updateManagerProgressEventCallbackModel.percent
                launch {
                    foregroundLock.withLock {
                        setForeground(
                            createForegroundInfo(
                                percentPush, textPush
                            )
                        )
                    }
                }
            }
        }

        val ui = launch {
            updateManagerCallbackData.uiEvents.collect { updateManagerUiEventCallbackModel ->
                if (updateManagerUiEventCallbackModel.fileName != textPush) {
                    textPush = updateManagerUiEventCallbackModel.fileName

                    launch {
                        foregroundLock.withLock {
                            setForeground(
                                createForegroundInfo(
                                    percentPush, textPush
                                )
                            )
                        }
                    }
                }
            }
        }

        // Both defaults apply when the enqueuing code omitted the key.
        val isEnabledRecovery = inputData.getBoolean("isEnabledRecovery", false)
        val downloadSpeedLimit = inputData.getInt("downloadSpeedLimit", 524288)

        // Blocks until the download ends, while the collectors keep running on other IO threads.
        val isSuccess = JNILib.tryDownloadResources(isEnabledRecovery, downloadSpeedLimit)

        // The finished notification appears only when the download succeeded and
        // POST_NOTIFICATIONS is granted; otherwise it is silently skipped.
        if (isSuccess && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED
        ) {
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            notificationManagerCompat.notify(
                FINISHED_NOTIFICATION_ID,
                createDownloadFinishedNotification().build()
            )
        }

        // withContext waits for all of its children, so if the event flows never complete, the
        // work could not return without these cancels.
        progress.cancel()
        ui.cancel()

        return@withContext if (isSuccess) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
