/*
 * Decodes calendar.json into a CalendarResponse and replaces the calendar entry of the
 * configuration state with it.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.calendar.CalendarResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

internal val loadCalendarConfig: JNIActivityViewModel.(gson: Lazy<Gson>) -> Unit =
    { gsonDelegate ->
        val calendar: CalendarResponse = getListFromArchive(
            gsonDelegate.value,
            "calendar.json",
            object : TypeToken<CalendarResponse>() {}.type
        )
        _configurationJsons.update {
            // copy keeps every other configuration field as it was, so the separate loaders for
            // other archive files do not overwrite each other.
            it.copy(
                calendar = calendar
            )
        }
    }
