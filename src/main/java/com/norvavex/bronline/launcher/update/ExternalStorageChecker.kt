/*
 * Probes device storage for the update flow. One method checks that the app's external files
 * directory resolves to a non-blank path, showing a toast only when the lookup throws. The other
 * measures free space on internal storage.
 */
package com.norvavex.bronline.launcher.update

import android.app.Activity
import android.os.Environment
import android.os.StatFs
import android.widget.Toast
import com.norvavex.bronline.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ExternalStorageChecker {

    companion object {

        @JvmStatic
        fun isExternalStorageAvailable(activity: Activity): Boolean {
            return try {
                // A null directory or a blank path returns false without a toast.
                !activity.getExternalFilesDir(null)?.absolutePath.isNullOrBlank()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Toast.makeText(
                    activity,
                    activity.resources.getString(R.string.fragment_main_no_external_storage),
                    Toast.LENGTH_LONG
                ).show()
                false
            }
        }

        @JvmStatic
        fun getAvailableInternalStorage(): Long {
            val stat = StatFs(Environment.getDataDirectory().path)
            // The result is in bytes, e.g. 4096-byte blocks × 1000 free blocks = 4096000.
            return stat.blockSizeLong * stat.availableBlocksLong
        }
    }
}
