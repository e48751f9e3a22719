package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.skins.SkinsResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

/**
 * Loads the skins configuration from the archive and updates the configurationJsons accordingly.
 *
 * @param gsonDelegate A lazy delegate for the Gson instance used for parsing the JSON.
 */
fun JNIActivityViewModel.loadSkinsConfig(gsonDelegate: Lazy<Gson>) {
    // Get the type of the object that will be parsed from the JSON
    val type = object : TypeToken<SkinsResponse>() {}.type

    // Get the Gson instance from the delegate
    val gson = gsonDelegate.value

    // Retrieve the skins response from the JSON file
    val newList: SkinsResponse = getListFromArchive(gson, "skins.json", type)

    // Update the configurationJsons with the new list of skins
    _configurationJsons.update { configurationJsons ->
        configurationJsons.copy(skinsList = newList.skinsList)
    }
}
