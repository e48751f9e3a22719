/*
 * Loads black-pass.json from the archive as BlackPassItems and stores it whole as blackPassItems,
 * following the same archive-parse-then-update pattern as the other tasks.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.blackpass.BlackPassItems
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

import kotlin.Lazy

suspend fun JNIActivityViewModel.loadBlackPassConfig(
    gson: Lazy<Gson>
) {
    val typeOfBlackPassList = object : TypeToken<BlackPassItems>() {}.type
    val blackPassItemObject = getListFromArchive<BlackPassItems>(
        gson.value,
        filenameWithExtension = "black-pass.json",
        type = typeOfBlackPassList
    )
    _configurationJsons.update {
        // The whole parsed object is stored, with no inner field taken out.
        it.copy(blackPassItems = blackPassItemObject)
    }
}
