/*
 * Wrapper of inventory.json; only its item array is kept. Its items stay raw JSON objects until a
 * screen reads them.
 */
package com.norvavex.bronline.game.gui.inventory.data

import com.google.gson.JsonObject

class AccessoriesResponse(val arrayItems: List<JsonObject>? = null)
