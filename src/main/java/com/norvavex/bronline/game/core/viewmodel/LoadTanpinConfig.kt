/*
 * Reads tanpin.json with getListFromArchive and the lazily built Gson, then stores it as
 * tanpinBannerDataResponse in the configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.tanpin.TanpinBannerDataResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update
import kotlin.Lazy

internal suspend fun JNIActivityViewModel.loadTanpinConfig(gsonDelegate: Lazy<Gson>) {
    val response: TanpinBannerDataResponse = getListFromArchive(
        gsonDelegate.value,
        "tanpin.json",
        object : TypeToken<TanpinBannerDataResponse>() {}.type
    )
    // update re-applies the copy if another writer changes the state first.
    _configurationJsons.update {
        it.copy(tanpinBannerDataResponse = response)
    }
}
