/*
 * One filter checkbox of the craft screen: its colour, its thumb size (a dimen resource), its
 * group, the preference key holding its state, and whether it is checked.
 */
package com.norvavex.bronline.game.gui.craft.model.response

import androidx.annotation.DimenRes
import androidx.compose.ui.graphics.Color

data class CraftItemCategoryFilter(
    val filterId: Int,
    val filterName: String,
    val filterColor: Color,
    val filterParentId: Int,
    val keyOfCheck: String,
    @DimenRes val thumbSize: Int,
    val stateOfCheckBox: Boolean
)
