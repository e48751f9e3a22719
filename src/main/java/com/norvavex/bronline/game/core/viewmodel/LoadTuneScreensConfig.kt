package com.norvavex.bronline.game.core.viewmodel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

/**
 * Loads the configuration for tune screens from the archive.
 *
 * @param gsonDelegate A lazy delegate for Gson.
 */
fun JNIActivityViewModel.loadTuneScreensConfig(gsonDelegate: Lazy<Gson>) {
    // Set the type to be deserialized from the JSON
    val type = object : TypeToken<List<TunePart>>() {}.type

    // Get the Gson instance from the delegate
    val gson = gsonDelegate.value

    // Get the list of tune screens from the archive
    val newList: List<TunePart> = getListFromArchive(gson, "tune-screens.json", type)

    // Update the configurationJsons flow with the new tune screens
    _configurationJsons.update { configurationJsons ->
        configurationJsons.copy(tuneScreens = newList)
    }
}
