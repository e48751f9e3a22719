/*
 * Loads craft-item-categories.json as CraftCategoriesResponse and stores it in
 * craftCategoriesResponse.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.craft.model.response.CraftCategoriesResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update
import kotlin.Lazy

internal suspend fun JNIActivityViewModel.loadCraftCategoriesConfig(gsonDelegate: Lazy<Gson>) {
    val response: CraftCategoriesResponse = getListFromArchive(
        gsonDelegate.value,
        "craft-item-categories.json",
        object : TypeToken<CraftCategoriesResponse>() {}.type
    )
    // update retries the copy on a concurrent change, so other fields set meanwhile are kept.
    _configurationJsons.update {
        it.copy(craftCategoriesResponse = response)
    }
}
