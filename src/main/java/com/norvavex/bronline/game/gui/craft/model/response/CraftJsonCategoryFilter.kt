/*
 * A craft filter group as configured in the JSON archive (parsed by Gson; missing keys keep the
 * defaults). color is a string android.graphics.Color.parseColor reads, e.g. "#FF8800".
 */
package com.norvavex.bronline.game.gui.craft.model.response

data class CraftJsonCategoryFilter(
    val categoryFilterId: Int = 0,
    val categoryFilterName: String = "",
    val filters: List<CraftJsonFilter> = emptyList()
)

data class CraftJsonFilter(
    val filterId: Int = 0,
    val filterName: String = "",
    val color: String = "#FFFFFF"
)
