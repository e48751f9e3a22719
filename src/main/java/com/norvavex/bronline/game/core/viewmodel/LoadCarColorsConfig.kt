/*
 * Parses car-colors.json into a list of CarColorsNewModel and sets it as carColorList in the
 * shared configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

import kotlin.Lazy

suspend fun JNIActivityViewModel.loadCarColorsConfig(
    gson: Lazy<Gson>
) {
    // Without this token, Gson could not see the list's element type, because it is erased at
    // runtime.
    val typeOfCarColorList = object : TypeToken<List<CarColorsNewModel>>() {}.type
    val carColorObject = getListFromArchive<List<CarColorsNewModel>>(
        gson.value,
        filenameWithExtension = "car-colors.json",
        type = typeOfCarColorList
    )
    _configurationJsons.update {
        it.copy(carColorList = carColorObject)
    }
}
