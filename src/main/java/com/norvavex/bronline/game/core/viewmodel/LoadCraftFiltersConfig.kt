/*
 * Reads craft-filter-categories.json into CommonFilterCategoriesResponse and writes it to
 * commonFilterCategoriesResponse.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.craft.model.response.CommonFilterCategoriesResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update
import kotlin.Lazy

/**
 * The Gson is created only on the first value access and shared after that.
 */
internal suspend fun JNIActivityViewModel.loadCraftFiltersConfig(gsonDelegate: Lazy<Gson>) {
    val response: CommonFilterCategoriesResponse = getListFromArchive(
        gsonDelegate.value,
        "craft-filter-categories.json",
        object : TypeToken<CommonFilterCategoriesResponse>() {}.type
    )
    // Only commonFilterCategoriesResponse changes; update retries if the state was replaced
    // meanwhile.
    _configurationJsons.update {
        it.copy(commonFilterCategoriesResponse = response)
    }
}
