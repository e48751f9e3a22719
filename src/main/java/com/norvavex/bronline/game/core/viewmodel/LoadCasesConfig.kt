/*
 * Decodes cases.json into a CasesResponse and stores it as the cases entry of the configuration
 * state, leaving other entries unchanged.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.cases.CasesResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

internal val loadCasesConfig: JNIActivityViewModel.(gson: Lazy<Gson>) -> Unit =
    { gsonDelegate ->
        val cases: CasesResponse = getListFromArchive(
            gsonDelegate.value,
            "cases.json",
            object : TypeToken<CasesResponse>() {}.type
        )
        _configurationJsons.update {
            // This block runs inside MutableStateFlow.update, which may call it more than once
            // under contention.
            it.copy(
                cases = cases
            )
        }
    }
