package com.norvavex.bronline.game.core.viewmodel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

/**
 * Loads the tune vinyls configuration from the archive.
 *
 * @param gsonDelegate The lazy delegate for Gson.
 */
fun JNIActivityViewModel.loadTuneVinylsConfig(gsonDelegate: Lazy<Gson>) {
    // Define the type of the list to be fetched
    val type = object : TypeToken<ArrayList<VinylPart>>() {}.type
    // Get the Gson instance
    val gson = gsonDelegate.value
    // Fetch the list from the archive based on the file name and type
    val newList: ArrayList<VinylPart> = getListFromArchive(gson, "tune-vinyls.json", type)
    // Update the configurationJsons state with the fetched vinyl list
    _configurationJsons.update { configurationJsons ->
        configurationJsons.copy(vinyls = newList)
    }
}
