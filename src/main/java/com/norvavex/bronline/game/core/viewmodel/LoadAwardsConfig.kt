/*
 * Decodes awards.json into a BpRewardsResponse and stores it as the awards entry of the
 * configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.bprewards.BpRewardsResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

internal val loadAwardsConfig: JNIActivityViewModel.(gson: Lazy<Gson>) -> Unit =
    { gsonDelegate ->
        val awards: BpRewardsResponse = getListFromArchive(
            gsonDelegate.value,
            "awards.json",
            object : TypeToken<BpRewardsResponse>() {}.type
        )
        _configurationJsons.update {
            it.copy(
                awards = awards
            )
        }
    }
