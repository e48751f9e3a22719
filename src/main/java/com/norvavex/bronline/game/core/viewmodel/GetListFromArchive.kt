/*
 * Reads one entry of the game's JSON archive (json.zip, downloaded by the engine into the app's
 * external files dir) and parses it with Gson as the given type.
 */
package com.norvavex.bronline.game.core.viewmodel

import android.app.Application
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.zip.ZipFile

private const val JSON_ARCHIVE = "json.zip"

// Throws an IOException naming the entry when the archive or entry is missing, empty or broken.
fun <T> JNIActivityViewModel.getListFromArchive(gson: Gson, filenameWithExtension: String, type: Type): T = try {
    ZipFile(File(getApplication<Application>().getExternalFilesDir(null), JSON_ARCHIVE)).use { zip ->
        val entry = zip.getEntry(filenameWithExtension) ?: throw IOException("no such entry")
        zip.getInputStream(entry).reader().use { gson.fromJson<T>(it, type) } ?: throw IOException("empty entry")
    }
} catch (e: Exception) {
    throw IOException("$JSON_ARCHIVE/$filenameWithExtension: ${e.message}", e)
}
