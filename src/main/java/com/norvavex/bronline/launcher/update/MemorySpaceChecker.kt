/*
 * Measures free space in megabytes for a path and decides whether an update fits, showing a
 * not-enough-space dialog when it does not.
 */
package com.norvavex.bronline.launcher.update

import android.content.Context
import android.os.StatFs
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.dialogs.NotEnoughSpaceDialog

class MemorySpaceChecker {
    companion object {
        @JvmStatic
        fun getFreeSpace(pathToRes: String?): Long {
            return try {
                val stats = StatFs(pathToRes)
                // Integer division turns bytes into megabytes; if StatFs throws for the path, the
                // method returns -1.
                val freeMemory = stats.availableBlocksLong * stats.blockSizeLong / 1048576
                crashlyticsLog("InitializationFragment freeMemory $freeMemory")
                freeMemory
            } catch (exception: Exception) {
                crashlyticsRecordNewException("free memory exception $exception")
                -1L
            }
        }

        @JvmStatic
        fun isEnoughFreeSpace(
            context: Context,
            sizeOfUpdateInMb: Double,
            freeSpace: Long?
        ) : Boolean {
            // A null freeSpace always passes. Otherwise, e.g. a 1000 MB update with 800 MB free
            // fails, and the dialog receives 1000 + 550 - 800 = 750.
            return if (freeSpace != null && sizeOfUpdateInMb > freeSpace) {
                NotEnoughSpaceDialog(
                    context,
                    ((sizeOfUpdateInMb + 550) - freeSpace)
                ).show()
                false
            } else true
        }
    }
}
