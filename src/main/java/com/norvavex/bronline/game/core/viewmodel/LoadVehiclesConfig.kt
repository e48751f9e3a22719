/*
 * Decodes vehicles.json from the archive into vehicle models and publishes them in the view
 * model's configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.core.model.ConfigurationJsonModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

internal val loadVehiclesConfig: JNIActivityViewModel.(gson: Lazy<Gson>) -> Unit =
    { gsonDelegate ->
        val list: List<ConfigurationJsonModel.VehicleJsonModel> = getListFromArchive(
            gsonDelegate.value,
            "vehicles.json",
            object : TypeToken<ArrayList<ConfigurationJsonModel.VehicleJsonModel>>() {}.type
        )
        _configurationJsons.update {
            // The state flow's update reruns this copy if another writer races it, so only
            // vehicles changes and other fields survive.
            it.copy(
                vehicles = list
            )
        }
    }
