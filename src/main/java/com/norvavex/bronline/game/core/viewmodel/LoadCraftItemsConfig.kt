/*
 * Parses craft.json into CraftItemsJsonResponse and saves it as craftItemsJsonResponse in the
 * configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.craft.model.response.CraftItemsJsonResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update
import kotlin.Lazy

internal suspend fun JNIActivityViewModel.loadCraftItemsConfig(gsonDelegate: Lazy<Gson>) {
    // The anonymous TypeToken subclass supplies the full target type to Gson.
    val response: CraftItemsJsonResponse = getListFromArchive(
        gsonDelegate.value,
        "craft.json",
        object : TypeToken<CraftItemsJsonResponse>() {}.type
    )
    // A failed read above throws first, so the state is left unchanged.
    _configurationJsons.update {
        it.copy(craftItemsJsonResponse = response)
    }
}
