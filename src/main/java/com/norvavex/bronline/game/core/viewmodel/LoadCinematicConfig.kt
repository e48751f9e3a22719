/*
 * Loads cinematic.json as a PlayerResponse and puts it into playerResponse of the shared
 * configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.videoplayer.PlayerResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update
import kotlin.Lazy

/**
 * Reading gsonDelegate.value builds the Gson on first access only.
 */
internal suspend fun JNIActivityViewModel.loadCinematicConfig(gsonDelegate: Lazy<Gson>) {
    val response: PlayerResponse = getListFromArchive(
        gsonDelegate.value,
        "cinematic.json",
        object : TypeToken<PlayerResponse>() {}.type
    )
    // copy replaces only playerResponse and leaves every other field as it was.
    _configurationJsons.update {
        it.copy(playerResponse = response)
    }
}
