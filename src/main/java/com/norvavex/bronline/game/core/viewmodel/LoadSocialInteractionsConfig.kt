/*
 * Decodes social-interaction.json into a wrapper object and publishes only its inner interaction
 * array to the configuration state.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.gui.socialaction.data.SocialInteractionList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.update

internal val loadSocialInteractionsConfig: JNIActivityViewModel.(gson: Lazy<Gson>) -> Unit =
    { gsonDelegate ->
        val socialInteractionList: SocialInteractionList = getListFromArchive(
            gsonDelegate.value,
            "social-interaction.json",
            object : TypeToken<SocialInteractionList>() {}.type
        )
        _configurationJsons.update {
            // The wrapper itself is never stored; only its array goes into the state, and the
            // other configuration fields are copied unchanged.
            it.copy(
                socialInteractions = socialInteractionList.arraySocialInteraction
            )
        }
    }
