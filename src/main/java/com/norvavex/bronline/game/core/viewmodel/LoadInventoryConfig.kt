package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.core.model.ConfigurationJsonModel
import com.norvavex.bronline.game.gui.inventory.data.AccessoriesResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

/**
 * Loads the inventory configuration from the archive and updates the [ConfigurationJsonModel] accordingly.
 *
 * @param gsonDelegate A lazy delegate for the [Gson] instance used to parse the JSON data.
 */
fun JNIActivityViewModel.loadInventoryConfig(gsonDelegate: Lazy<Gson>) {
    // Get the type token for parsing the inventory data
    val type = object : TypeToken<AccessoriesResponse>() {}.type

    // Get the Gson instance from the delegate
    val gson = gsonDelegate.value

    // Retrieve the accessories response from the archive
    val newList: AccessoriesResponse = getListFromArchive(gson, "inventory.json", type)

    // Update the configurationJsons state with the new inventory array items
    _configurationJsons.update { configurationJsons ->
        configurationJsons.copy(arrayItems = newList.arrayItems)
    }
}
