/*
 * Test helper: serves the CDN stand-in folder (stubs/cdn) from a MockWebServer on 127.0.0.1 at the
 * main or backup server port of the settings; paths in `missing` answer 404.
 */
package com.norvavex.bronline

import java.io.Closeable
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class CdnServer(port: Int, private val missing: Set<String> = emptySet()) : Closeable {

    companion object {
        const val MAIN = 18080
        const val BACKUP = 18081
    }

    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.trimStart('/')
                val file = File("stubs/cdn", path)
                return if (path in missing || !file.isFile) MockResponse().setResponseCode(404)
                else MockResponse().setBody(Buffer().write(file.readBytes()))
            }
        }
        start(InetAddress.getByName("127.0.0.1"), port)
    }

    override fun close() = server.shutdown()
}
