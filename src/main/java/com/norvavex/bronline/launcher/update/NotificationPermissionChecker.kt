/*
 * Decides whether to ask for the notification-posting permission before going on. On Android 13
 * and newer, a granted permission runs the callback at once. If the fragment reports that a
 * rationale should be shown, a two-button dialog explains the request, and only its OK button
 * launches it. Otherwise the launcher starts the request directly. Older versions skip the request
 * and run the callback. Whenever the launcher is used, the callback is not called here, so the
 * caller's launcher result handler decides what happens next.
 */
package com.norvavex.bronline.launcher.update

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.norvavex.bronline.R
import com.norvavex.bronline.game.common.TwoButtonsAndTextWithDescriptionDialog

class NotificationPermissionChecker {
    companion object {
        /**
         * Method that ask notification permissions and show alertDialog
         */
        @JvmStatic
        fun askNotificationPermission(context: Context, fragment: Fragment,
                                      requestNotificationPermissionLauncher: ActivityResultLauncher<String>,
                                      callbackWithoutPermission: () -> Unit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(context,POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                    // The app can already post notifications.
                    callbackWithoutPermission()
                } else if (fragment.shouldShowRequestPermissionRationale(POST_NOTIFICATIONS)) {
                    // Explain why the permission is needed before asking again
                    val alertDialog = TwoButtonsAndTextWithDescriptionDialog(context)
                    // Because the request is launched only from the OK handler, dismissing the
                    // dialog with cancel leaves the permission unrequested and the callback
                    // uncalled.
                    alertDialog.setOnOkButtonClickListener {
                        requestNotificationPermissionLauncher
                            .launch(POST_NOTIFICATIONS)
                    }
                    alertDialog.setOnCancelButtonClickListener { }
                    alertDialog.show()
                    // The title and description come from string resources and are applied after
                    // show() has been called.
                    alertDialog.apply {
                        setTitle(context
                            .getString(R.string.launcher_request_notification_permission_title))
                        setDescription(context
                            .getString(R.string.launcher_request_notification_permission_description))
                    }
                } else {
                    // Directly ask for the permission
                    requestNotificationPermissionLauncher
                        .launch(POST_NOTIFICATIONS)
                }
            } else {
                // Below Android 13 no runtime permission is needed
                callbackWithoutPermission()
            }
        }
    }
}
