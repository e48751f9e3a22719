/*
 * Decodes family_system.json into one FamilySystemList object and stores it whole in the
 * configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.familysystem.data.FamilySystemList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

/**
 * A non-suspending lambda with the view model as receiver, so it is called like an extension
 * function; gsonDelegate.value builds the Gson only on first access.
 */
internal val loadFamilySystemConfig: JNIActivityViewModel.(gson: Lazy<Gson>) -> Unit =
    { gsonDelegate ->
        val familySystem: FamilySystemList = getListFromArchive(
            gsonDelegate.value,
            "family_system.json",
            object : TypeToken<FamilySystemList>() {}.type
        )
        _configurationJsons.update {
            // update may rerun this copy if another loader changed the state first, so only
            // familySystem is replaced.
            it.copy(
                familySystem = familySystem
            )
        }
    }
