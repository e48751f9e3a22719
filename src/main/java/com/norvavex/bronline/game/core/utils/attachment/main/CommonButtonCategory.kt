/*
 * One category button of a screen's category bar: its name, its CDN icon name and whether it is
 * the selected one.
 */
package com.norvavex.bronline.game.core.utils.attachment.main

data class CommonButtonCategory(
    val categoryName: String = "",
    val iconCDN: String = "",
    val isSelected: Boolean = false
)
