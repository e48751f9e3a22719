/*
 * One menu tile: its id (reported on click), its label, and its icon as a drawable or as an image
 * name in images.zip (empty when none; the archive image wins).
 */
package com.norvavex.bronline.game.gui.menu.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class MenuListModel(
    val id: Int,
    @StringRes val text: Int,
    @DrawableRes val image: Int?,
    val imageNameFromJson: String = ""
)
