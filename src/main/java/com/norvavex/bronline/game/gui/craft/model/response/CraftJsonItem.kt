/*
 * A craftable item as configured in the JSON archive (parsed by Gson; missing keys keep the
 * defaults). itemCategory is its category's id, filterId the filter it matches; isVisible = 0
 * keeps it off the screen.
 */
package com.norvavex.bronline.game.gui.craft.model.response

data class CraftJsonItem(
    val id: Int = 0,
    val name: String = "",
    val itemCategory: Int = 0,
    val filterId: Int = 0,
    val isVisible: Int = 1
)
