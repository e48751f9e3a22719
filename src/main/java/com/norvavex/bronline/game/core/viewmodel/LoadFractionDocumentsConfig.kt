/*
 * Decodes the fraction menu documents from the archive and places them in the fractionDocs field
 * of the shared configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.fractions.data.FractionsDocumentsObjList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

internal fun JNIActivityViewModel.loadFractionDocumentsConfig(gsonDelegate: Lazy<Gson>) {
    val fractionsDocumentsObjList: FractionsDocumentsObjList = getListFromArchive<FractionsDocumentsObjList>(
        gson = gsonDelegate.value,
        filenameWithExtension = "fractionMenuDocuments.json",
        type = object : TypeToken<FractionsDocumentsObjList>() {}.type
    )

    // Copying keeps the other fields, and update retries if the state changes concurrently.
    _configurationJsons.update { it.copy(fractionDocs = fractionsDocumentsObjList) }
}
