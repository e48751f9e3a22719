/*
 * A craft item category as configured in the JSON archive: its title and its CDN icon name.
 */
package com.norvavex.bronline.game.gui.craft.model.response

data class CraftJsonItemCategory(
    val name: String = "",
    val icon: String = ""
)
