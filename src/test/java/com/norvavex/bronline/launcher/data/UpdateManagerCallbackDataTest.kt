/*
 * UpdateManagerCallbackData (issue 6): an engine callback whose JSON does not parse still gives one
 * event, the model's defaults, on its code's flow; an unknown code gives none.
 */
package com.norvavex.bronline.launcher.data

import com.norvavex.bronline.launcher.download.UpdateManagerProgressEventsModel
import com.norvavex.bronline.launcher.download.UpdateManagerUiEventsModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateManagerCallbackDataTest {
    @Test
    fun brokenJsonGivesDefaultEvents() = runBlocking {
        val data = UpdateManagerCallbackData()
        val events = List(3) { mutableListOf<Any>() }
        val jobs = listOf(data.uiEvents, data.progressEvents, data.resetProgressEvents).mapIndexed { i, flow ->
            launch(Dispatchers.Unconfined) { flow.collect { events[i] += it } }
        }
        for (code in 0..3) data.call(code, JSONObject("""{"cfn":"x","cp":"y"}"""))
        jobs.forEach { it.cancel() }
        assertEquals(listOf(UpdateManagerUiEventsModel(), UpdateManagerProgressEventsModel(), UpdateManagerUiEventsModel()), events.map { it.single() })
    }
}
