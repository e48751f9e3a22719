/*
 * Wrapper of skins.json; only its skin array is kept. Its items stay raw JSON objects until a
 * screen reads them.
 */
package com.norvavex.bronline.game.model.remote.response.skins

import com.google.gson.JsonObject

class SkinsResponse(val skinsList: List<JsonObject>? = null)
