/*
 * Wrapper of social-interaction.json; only its array is kept. Its items stay raw JSON objects
 * until a screen reads them.
 */
package com.norvavex.bronline.game.gui.socialaction.data

import com.google.gson.JsonObject

class SocialInteractionList(val arraySocialInteraction: List<JsonObject>? = null)
