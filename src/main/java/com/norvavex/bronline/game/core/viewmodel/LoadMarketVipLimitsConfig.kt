/*
 * Decodes the VIP limits file from the archive and writes only its field into the shared
 * configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.marketplace.MarketplaceLimitsResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

internal fun JNIActivityViewModel.loadMarketVipLimitsConfig(gsonDelegate: Lazy<Gson>) {
    // The anonymous TypeToken subclass keeps the full target type at runtime for Gson.
    val limitsResponse: MarketplaceLimitsResponse = getListFromArchive<MarketplaceLimitsResponse>(
        gson = gsonDelegate.value,
        filenameWithExtension = "market-vip-limits.json",
        type = object : TypeToken<MarketplaceLimitsResponse>() {}.type
    )

    _configurationJsons.update { it.copy(limitsResponse = limitsResponse) }
}
