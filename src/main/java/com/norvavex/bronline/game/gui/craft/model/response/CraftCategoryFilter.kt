/*
 * A filter group of the craft screen, ready to show: its id, its name and its filters.
 */
package com.norvavex.bronline.game.gui.craft.model.response

data class CraftCategoryFilter(
    val categoryFilterId: Int,
    val categoryFilterName: String,
    val filters: List<CraftItemCategoryFilter>
)
