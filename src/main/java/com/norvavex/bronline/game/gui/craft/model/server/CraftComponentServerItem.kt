/*
 * One "ci" entry of the craft payload: the crafted item "i" needs the item "c".
 */
package com.norvavex.bronline.game.gui.craft.model.server

import com.google.gson.annotations.SerializedName

data class CraftComponentServerItem(
    @SerializedName("i") val itemId: Int = 0,
    @SerializedName("c") val componentId: Int = 0
)
