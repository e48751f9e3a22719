/*
 * Reads fractionTask.json with getListFromArchive as a FractionQuestsObj and puts the result into
 * the shared configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.fractions.data.FractionQuestsObj
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

import kotlin.Lazy

suspend fun JNIActivityViewModel.loadFractionTasksConfig(
    gson: Lazy<Gson>
) {
    // The anonymous TypeToken subclass keeps the full type at runtime for Gson.
    val typeOfFraction = object : TypeToken<FractionQuestsObj>() {}.type
    val fractionTaskObject = getListFromArchive<FractionQuestsObj>(
        gson.value,
        filenameWithExtension = "fractionTask.json",
        type = typeOfFraction
    )
    // update applies the copy atomically, so fields written by other tasks are kept.
    _configurationJsons.update {
        it.copy(fractionQuestsData = fractionTaskObject)
    }
}
