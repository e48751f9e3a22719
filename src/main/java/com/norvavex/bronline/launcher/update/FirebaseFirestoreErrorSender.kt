/*
 * Gathers a snapshot of the device, network, storage, player and patch state and uploads it, with
 * an error code and message, as a new document in a Firestore collection. It needs a context whose
 * external files directory has a parent; otherwise it only logs to Crashlytics and sends nothing.
 * The upload is asynchronous, so send returns at once and the outcome is only logged through
 * Crashlytics listeners.
 */
package com.norvavex.bronline.launcher.update

import android.content.Context
import android.os.Build
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.game.core.utils.getBuildVariantForStamp
import com.norvavex.bronline.game.core.utils.getIPAddress
import com.google.firebase.Firebase
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.firestore
import java.util.Locale

class FirebaseFirestoreErrorSender {
    companion object {
        @JvmStatic
        fun send(activity: JNIActivity?, context: Context?, code: String, msg: String) {
            val externalParentFile = context?.getExternalFilesDir(null)?.parentFile

            if (externalParentFile == null) {
                crashlyticsLog("External storage root unavailable")
                return
            }

            // The first supported ABI is the device's preferred one; an empty list gives
            // "unknown".
            val architecture = Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"

            // Capitalises the manufacturer's first letter, e.g. "acme" with model "X1" gives "Acme
            // X1".
            val deviceManufacturerProcessed = Build.MANUFACTURER.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(
                    Locale.ROOT
                ) else it.toString()
            } + " " + Build.MODEL

            // context is non-null here: a null context yields a null parent file above
            val networkType = NetworkConnectionChecker.getNetworkType(context!!)
            // Converts bytes to megabytes by integer division, e.g. 5368709120 / 1048576 = 5120.
            val freeSpaceInMb = ExternalStorageChecker.getAvailableInternalStorage() / 1048576
            val nickName = Preferences.getString(activity , "players_nick")
            val currentPatchVersion = JNILib.getCurrentPatchVersion()
            val targetPatchVersion = JNILib.getTargetPatchVersion()
            getBuildVariantForStamp()

            // A null activity leaves the installation ID null, and the server fills in the
            // timestamp when the write is applied.
            val data = mapOf(
                "arch" to architecture,
                "currentVer" to currentPatchVersion,
                "targetVer" to targetPatchVersion,
                "freeSpace" to freeSpaceInMb,
                "networkType" to networkType,
                "nickName" to nickName,
                "installationID" to activity?.getFirebaseInstallationId(),
                "device" to deviceManufacturerProcessed,
                "timestamp" to FieldValue.serverTimestamp(),
                "version" to "16.41.8570{1214}",
                "gitCommit" to "85b3f4e7-UNH",
                "error" to code,
                "message" to msg,
                "flavor" to "market",
                "buildType" to "release",
                "ipAddress" to getIPAddress()
            )

            // add creates a document with a generated ID, so every call stores a separate record.
            val task = Firebase.firestore.collection("ContentUpdateSystemV2").add(data)

            task.addOnSuccessListener {
                crashlyticsLog("Document uploaded successfully")
            }.addOnFailureListener { exception ->
                crashlyticsRecordNewException("Failed to upload document: ${exception.message}")
            }
        }
    }
}
