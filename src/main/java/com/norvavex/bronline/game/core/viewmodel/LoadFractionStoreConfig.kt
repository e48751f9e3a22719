/*
 * Decodes the fraction store file from the archive into the fractionShop field of the shared
 * configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.fractions.data.FractionsShopList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

internal fun JNIActivityViewModel.loadFractionStoreConfig(gsonDelegate: Lazy<Gson>) {
    val fractionsShopList: FractionsShopList = getListFromArchive<FractionsShopList>(
        gson = gsonDelegate.value,
        filenameWithExtension = "fractionMenuStore.json",
        type = object : TypeToken<FractionsShopList>() {}.type
    )

    // Only fractionShop changes, and the rest of the state is carried over.
    _configurationJsons.update { it.copy(fractionShop = fractionsShopList) }
}
