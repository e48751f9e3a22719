/*
 * Wrapper of donate-items.json; only its array is kept. Its items stay raw JSON objects until a
 * screen reads them.
 */
package com.norvavex.bronline.game.gui.donate.data

import com.google.gson.JsonObject

class DonateItemList(val array: List<JsonObject>? = null)
