/*
 * Loads event.json from the archive as a HolidayEventsResponse and saves it as holidayEventsObj in
 * the shared configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.holidayevents.HolidayEventsResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

import kotlin.Lazy

suspend fun JNIActivityViewModel.loadHolidayEventsConfig(
    gson: Lazy<Gson>
) {
    val typeOfHoliday = object : TypeToken<HolidayEventsResponse>() {}.type
    // gson.value creates the Gson instance on first access, so it is not built until a task needs
    // it.
    val holidayEventObject = getListFromArchive<HolidayEventsResponse>(
        gson.value,
        filenameWithExtension = "event.json",
        type = typeOfHoliday
    )
    // Only holidayEventsObj changes here.
    _configurationJsons.update {
        it.copy(holidayEventsObj = holidayEventObject)
    }
}
