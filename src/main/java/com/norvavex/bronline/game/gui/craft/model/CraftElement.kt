/*
 * One craftable item as the craft screen shows it: the configured item's id, name and filter, the
 * configured items it is made of, and its state.
 */
package com.norvavex.bronline.game.gui.craft.model

import com.norvavex.bronline.game.gui.craft.enums.CraftElementStatusEnum
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonItem

data class CraftElement(
    val id: Int = 0,
    val name: String = "",
    val filterId: Int = 0,
    val components: List<CraftJsonItem> = emptyList(),
    val elementState: CraftElementStatusEnum = CraftElementStatusEnum.DEFAULT
)
