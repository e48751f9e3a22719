/*
 * Decodes one image entry of a downloaded image archive; null when the archive or the entry is
 * missing or unreadable.
 */
package com.norvavex.bronline.game.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.norvavex.bronline.game.core.enums.ImageTypePathInCDNEnum
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

fun getBitmapFromZip(appContext: Context, pathInZip: String, type: ImageTypePathInCDNEnum): Bitmap? {
    val zip = File(appContext.getExternalFilesDir(null), type.zipName)
    if (!zip.isFile) return null
    return try {
        ZipFile(zip).use { file ->
            file.getEntry(pathInZip)?.let { entry ->
                file.getInputStream(entry).use(BitmapFactory::decodeStream)
            }
        }
    } catch (e: IOException) {
        // A broken archive counts as absent
        crashlyticsException(e)
        null
    }
}
