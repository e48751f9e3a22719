/*
 * One "cn" entry of the craft payload: the item "i" is new for the player.
 */
package com.norvavex.bronline.game.gui.craft.model.server

import com.google.gson.annotations.SerializedName

data class CraftItemsWithNotificationServerItem(
    @SerializedName("i") val itemId: Int = 0
)
