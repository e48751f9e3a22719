/*
 * Installs a launcher update APK delivered with the content (<external files dir>/update.apk),
 * handed to the installer through the app's FileProvider. The result launcher is registered when
 * the helper is built, so build it while the fragment is being created. A cancelled installer
 * calls onCanceled; otherwise the APK is deleted and onApkUpdated runs.
 */
package com.norvavex.bronline.launcher.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

class UpdateApkHelper(
    fragment: Fragment,
    activity: Activity,
    onCanceled: () -> Unit,
    onApkUpdated: () -> Unit
) {
    private val installLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_CANCELED) {
                onCanceled()
            } else {
                apkFile(activity).delete()
                onApkUpdated()
            }
        }

    fun tryUpdateApk(activity: Activity) {
        installLauncher.launch(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(
                    FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apkFile(activity)),
                    "application/vnd.android.package-archive"
                )
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    companion object {
        private fun apkFile(context: Context) = File(context.getExternalFilesDir(null), "update.apk")

        /**
         * False while an update APK waits to be installed.
         */
        @JvmStatic
        fun isLauncherVersionActual(context: Context): Boolean = !apkFile(context).exists()
    }
}
