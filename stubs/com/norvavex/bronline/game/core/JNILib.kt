/*
 * Stand-in for the bridge to the game's native engine, which is not rebuilt here. It keeps only
 * the content-update calls: the target version and file list come from the CDN stand-in's
 * manifest.json at the main server URL, downloads land in the content dir (the app's external
 * files dir) and progress and errors go to the callback holders the engine reports to. All calls
 * but cancelDownloadResources block, so callers stay off the main thread.
 */
package com.norvavex.bronline.game.core

import com.norvavex.bronline.R
import com.norvavex.bronline.launcher.App
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object JNILib {
    private val client = OkHttpClient()

    @Volatile
    private var cancelled = false

    /**
     * The manifest last fetched: {"version": n, "files": [{"name": ..., "size": bytes}, ...]}.
     */
    @Volatile
    private var manifest: JSONObject? = null

    private fun app() = App.appComponent().application()

    private fun contentDir(): File =
        app().getExternalFilesDir(null) ?: throw IOException("External storage unavailable")

    private fun baseUrl() = app().getString(R.string.main_server_url)

    private fun fetchManifest(): JSONObject =
        client.newCall(Request.Builder().url(baseUrl() + "manifest.json").build()).execute().use {
            if (!it.isSuccessful) throw IOException("manifest.json: HTTP ${it.code}")
            JSONObject(it.body!!.string())
        }.also { manifest = it }

    /**
     * Name and size of each manifest file not yet in the content dir with that size.
     */
    private fun missingFiles(): List<Pair<String, Long>> {
        val files = (manifest ?: fetchManifest()).getJSONArray("files")
        return (0 until files.length()).map { files.getJSONObject(it) }
            .map { it.getString("name") to it.getLong("size") }
            .filter { (name, size) -> File(contentDir(), name).length() != size }
    }

    /**
     * The version last downloaded whole, 0 before the first download.
     */
    fun getCurrentPatchVersion(): Int =
        File(contentDir(), "patch_version.txt").takeIf { it.exists() }?.readText()?.trim()?.toIntOrNull() ?: 0

    /**
     * Fetches the manifest again; without network the one fetched before answers.
     */
    fun getTargetPatchVersion(): Int =
        runCatching { fetchManifest() }.getOrElse { manifest ?: throw it }.getInt("version")

    fun getUpdateSize(): Long = missingFiles().sumOf { it.second }

    fun cancelDownloadResources() {
        cancelled = true
    }

    /**
     * Downloads the missing files at most downloadSpeedLimit bytes/s (0 or less: no limit). With
     * recovery enabled a failed file is tried up to 3 times. Returns true once every file is there
     * (and patch_version.txt is written); false on error (also sent as {"c", "em"}) or cancel.
     */
    fun tryDownloadResources(isEnabledRecovery: Boolean, downloadSpeedLimit: Int): Boolean {
        cancelled = false
        val callback = App.appComponent().updateManagerCallbackData()
        return try {
            val files = missingFiles()
            val total = files.sumOf { it.second }
            callback.call(2, JSONObject().put("f", "").put("cfbi", "b").put("cf", files.size).put("count_b", total))
            val start = System.nanoTime()
            var loaded = 0L
            val buffer = ByteArray(64 * 1024)
            files.forEachIndexed { index, (name, size) ->
                val part = File(contentDir(), "$name.part")
                var attempt = 1
                while (true) {
                    val loadedBefore = loaded
                    try {
                        val request = Request.Builder().url(baseUrl() + "files/" + name).build()
                        client.newCall(request).execute().use { response ->
                            if (!response.isSuccessful) throw IOException("$name: HTTP ${response.code}")
                            val input = response.body!!.byteStream()
                            part.outputStream().use { out ->
                                while (true) {
                                    // Checked before each read, so a cancel during the throttle sleep also stops it
                                    if (cancelled) throw IOException("Download cancelled")
                                    val read = input.read(buffer)
                                    if (read < 0) break
                                    out.write(buffer, 0, read)
                                    loaded += read
                                    // Sleeps until the average speed since the start is back at the limit.
                                    if (downloadSpeedLimit > 0) {
                                        val aheadMs = loaded * 1000 / downloadSpeedLimit - (System.nanoTime() - start) / 1_000_000
                                        if (aheadMs > 0) Thread.sleep(aheadMs)
                                    }
                                    val speed = (loaded * 1e9 / (System.nanoTime() - start).coerceAtLeast(1)).toLong()
                                    callback.call(0, JSONObject().put("f", name).put("cfbi", "b").put("cfn", index + 1)
                                        .put("curr_total_b", loaded).put("cf", files.size).put("count_b", total).put("cur_s", speed))
                                    callback.call(1, JSONObject().put("cp", loaded * 100.0 / total.coerceAtLeast(1)))
                                }
                            }
                        }
                        if (part.length() != size) throw IOException("$name: ${part.length()} of $size bytes")
                        break
                    } catch (e: IOException) {
                        loaded = loadedBefore
                        if (cancelled || attempt++ >= if (isEnabledRecovery) 3 else 1) throw e
                    }
                }
                if (!part.renameTo(File(contentDir(), name))) throw IOException("Cannot write $name")
            }
            File(contentDir(), "patch_version.txt").writeText(manifest!!.getInt("version").toString())
            true
        } catch (e: Exception) {
            // A cancel is no error; code 1 is any failed download or write.
            if (!cancelled) {
                App.appComponent().updateManagerErrorCallbackData()
                    .call(JSONObject().put("c", 1).put("em", e.message ?: e.toString()))
            }
            false
        }
    }
}
