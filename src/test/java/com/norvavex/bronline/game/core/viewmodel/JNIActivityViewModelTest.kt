/*
 * Tests of the game configuration jobs: requestJson over the JSON archive and the config servers
 * (main, then backup, else the restart tag), one broken archive entry, and the product price order.
 */
package com.norvavex.bronline.game.core.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.norvavex.bronline.CdnServer
import com.norvavex.bronline.game.ui.donate.RustoreProductDetailsItem
import java.io.File
import java.lang.reflect.Modifier
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.billingclient.model.product.Product

/**
 * Runs JNIActivityViewModel.requestJson under Robolectric against a json.zip copied into external
 * files and local CdnServer instances, then polls the view model's state until the expected fields
 * fill in. Each test puts its inputs in place first, calls start, and waits with waitFor. The
 * archive copy and the servers are opened with use, so they close when the test ends. waitFor
 * drives the main looper, so posted updates land. nulls reads the configuration model by
 * reflection, so a test can name exactly which loaders failed without listing every field.
 */
@RunWith(RobolectricTestRunner::class)
class JNIActivityViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Resolved on each access rather than once, so it always points at the current app's external
     * files directory; tests write json.zip here before calling start.
     */
    private val archive get() = File(app.getExternalFilesDir(null), "json.zip")

    /**
     * Polls up to 500 times with a 20 ms sleep, about 10 s in all, idling the main looper before
     * each check so queued main-thread work runs; it returns false on timeout, so the caller's
     * assertTrue fails instead of hanging.
     */
    private fun waitFor(cond: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Builds a fresh view model and fires requestJson at once; callers then wait on the state with
     * waitFor rather than reading it straight away.
     */
    private fun start() = JNIActivityViewModel(app).apply { requestJson() }

    // Names of the configuration model's fields still null
    private fun JNIActivityViewModel.nulls() = _configurationJsons.value.let { m ->
        m.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
            .filter { it.isAccessible = true; it.get(m) == null }.map { it.name }.toSet()
    }

    @Test
    fun requestJsonFillsEveryFieldFromArchiveAndMainServer() {
        // copyTo throws if the target already exists, so this relies on the archive being absent
        // when the test starts.
        File("stubs/cdn/files/json.zip").copyTo(archive)
        CdnServer(CdnServer.MAIN).use {
            val vm = start()
            // All three must hold together: the configuration fields come from the archive, while
            // the server list and the youtuber list come from the main server.
            assertTrue(waitFor { vm.nulls().isEmpty() && vm._servers.value != null && vm._youtubersList.value != null })
            assertEquals(3, vm._servers.value!!.size)
            assertEquals(2, vm._youtubersList.value!!.size)
            // Wrapper files keep only their inner arrays
            val m = vm._configurationJsons.value
            // A size of 2 and a name key on the first item show that the inner array was taken and
            // not the wrapping object.
            listOf(m.socialInteractions, m.donateTypeList, m.arrayItems, m.skinsList)
                .forEach { assertEquals(2, it!!.size); assertTrue(it[0].has("name")) }
            // A null restart tag means no loader gave up.
            assertNull(vm.restartErrorLiveData.value)
        }
    }

    @Test
    fun serverFilesFallBackToBackupElseRestartTag() {
        val files = setOf("servers.json", "app-config.json", "listOfYoutubers.json")
        // Main lacks exactly these three files, so each must be fetched once from the backup,
        // which the request count of 3 below checks.
        CdnServer(CdnServer.MAIN, missing = files).use {
            CdnServer(CdnServer.BACKUP).use { backup ->
                val vm = start()
                assertTrue(waitFor {
                    vm._servers.value != null && vm._youtubersList.value != null &&
                        vm._configurationJsons.value.appConfig != null
                })
                assertEquals(3, vm._servers.value!!.size)
                assertEquals(3, backup.server.requestCount)
                assertNull(vm.restartErrorLiveData.value)
            }
        }
        // Main answers 404 for one file and the backup is down: that file's restart tag
        for ((file, tag) in listOf("servers.json" to "servers", "app-config.json" to "getAppConfig")) {
            CdnServer(CdnServer.MAIN, missing = setOf(file)).use {
                val vm = start()
                // The tag doubles as the assertion message, naming the case that timed out; with
                // no backup running, the fallback fails and the tag is set.
                assertTrue(tag, waitFor { vm.restartErrorLiveData.value == tag })
            }
        }
    }

    @Test
    fun brokenOrMissingEntryFailsOnlyItsLoader() {
        // Rebuilds the archive from the fixture with vehicles.json left out and calendar.json
        // replaced by a lone brace, which cannot parse as JSON.
        ZipFile("stubs/cdn/files/json.zip").use { src ->
            ZipOutputStream(archive.outputStream()).use { out ->
                src.entries().asSequence().filter { it.name != "vehicles.json" }.forEach {
                    out.putNextEntry(ZipEntry(it.name))
                    out.write(if (it.name == "calendar.json") "{".toByteArray() else src.getInputStream(it).readBytes())
                }
            }
        }
        val vm = start()
        // No server runs, so the app config fails too
        val failed = setOf("vehicles", "calendar", "appConfig")
        assertTrue(waitFor { vm.nulls() == failed })
        // The wait, then the recheck, show that the failure set stays the same once loading
        // settles, so a failing entry does not spread to other fields.
        Thread.sleep(200)
        assertEquals(failed, vm.nulls())
    }

    @Test
    fun productsOrderByPrice() {
        // Prices 300, 100 and 200 must come out ascending under the comparator.
        val items = listOf(300, 100, 200).map { RustoreProductDetailsItem(Product(it)) }
        assertEquals(listOf(100, 200, 300), items.sortedWith(RustoreProductPriceComparator()).map { it.product.price })
    }
}
