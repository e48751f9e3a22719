/*
 * Loads the market filter categories from the archive with the lazily created Gson and stores them
 * in the shared configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.craft.model.response.CommonFilterCategoriesResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

internal fun JNIActivityViewModel.loadMarketFiltersConfig(gsonDelegate: Lazy<Gson>) {
    val marketFiltersResponse: CommonFilterCategoriesResponse = getListFromArchive<CommonFilterCategoriesResponse>(
        gson = gsonDelegate.value,
        filenameWithExtension = "market-filter-categories.json",
        type = object : TypeToken<CommonFilterCategoriesResponse>() {}.type
    )

    // update reapplies this copy if another task changed the state first, so the other fields
    // survive.
    _configurationJsons.update { it.copy(marketFiltersResponse = marketFiltersResponse) }
}
