/*
 * Decodes the market delivery filter file from the archive and copies it into the shared
 * configuration state, leaving the other fields untouched.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.craft.model.response.MarketDeliveryFiltersResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

internal fun JNIActivityViewModel.loadMarketDeliveryFiltersConfig(gsonDelegate: Lazy<Gson>) {
    // gsonDelegate.value builds the Gson on first access only, so later tasks reuse the same
    // instance.
    val marketDeliveryFiltersResponse: MarketDeliveryFiltersResponse = getListFromArchive<MarketDeliveryFiltersResponse>(
        gson = gsonDelegate.value,
        filenameWithExtension = "market-delivery-filter.json",
        type = object : TypeToken<MarketDeliveryFiltersResponse>() {}.type
    )

    _configurationJsons.update { it.copy(marketDeliveryFiltersResponse = marketDeliveryFiltersResponse) }
}
