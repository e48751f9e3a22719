/*
 * Loads a menu tile's icon from images.zip into its state (null when the archive lacks it).
 * Blocking: callers run it off the main thread.
 */
package com.norvavex.bronline.game.ui.menu

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.norvavex.bronline.game.core.enums.ImageTypePathInCDNEnum
import com.norvavex.bronline.game.core.utils.getBitmapFromZip
import com.norvavex.bronline.game.gui.menu.model.MenuListModel

fun loadIcon(context: Context, itemModel: MenuListModel, icFromZip: MutableState<Bitmap?>) {
    icFromZip.value = getBitmapFromZip(
        appContext = context.applicationContext,
        pathInZip = itemModel.imageNameFromJson,
        type = ImageTypePathInCDNEnum.IMAGE
    )
}
