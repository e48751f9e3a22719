/*
 * Reads donate-items.json as a DonateItemList wrapper and stores its inner array as donateTypeList
 * in the shared configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.donate.data.DonateItemList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

import kotlin.Lazy

suspend fun JNIActivityViewModel.loadDonateItemsConfig(
    gson: Lazy<Gson>
){
    val typeDonateItem = object : TypeToken<DonateItemList>() {}.type
    val donateTypeObject = getListFromArchive<DonateItemList>(
        gson.value,
        filenameWithExtension = "donate-items.json",
        type = typeDonateItem
    )
    _configurationJsons.update {
        // Only the wrapped array is kept, not the DonateItemList object itself.
        it.copy(donateTypeList = donateTypeObject.array)
    }
}
