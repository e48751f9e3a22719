/*
 * The craft screen's header: the selected category's CDN icon name and its title.
 */
package com.norvavex.bronline.game.gui.craft.model

data class CraftScreenTypeObject(
    val iconCDN: String = "",
    val enumText: String = ""
)
