/*
 * Draws one menu tile: a dark rounded card with an icon above a label, wrapped in a click block
 * that reports the item's id. The icon is a bitmap held in icFromZip, which is handed to loadIcon
 * on the IO dispatcher when the model names a JSON image; otherwise the model's drawable resource
 * is used, and with neither only the label shows.
 */
package com.norvavex.bronline.game.ui.menu

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.extension.isNotNull
import com.norvavex.bronline.game.gui.menu.model.MenuListModel
import com.norvavex.bronline.game.ui.widget.block.ClickAnimateBlock
import com.norvavex.bronline.game.ui.widget.utils.ImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun MenuListItem(
    modifier: Modifier = Modifier,
    itemModel: MenuListModel,
    blockButtons: () -> Unit,
    onItemClick: (Int) -> Unit
) {

    val context = LocalContext.current
    // Remembered so the bitmap survives recomposition; it starts null, so the drawable fallback
    // shows until a bitmap is present.
    val icFromZip: MutableState<Bitmap?> = remember {
        mutableStateOf(null)
    }

    // The icon named in the JSON is loaded in the background
    if (itemModel.imageNameFromJson.isNotEmpty()) {
        // Keyed on Unit, the effect starts once per entry into composition, so a later change of
        // itemModel does not start a new load.
        LaunchedEffect(Unit) {
            // This child coroutine of the effect scope is cancelled when the tile leaves
            // composition.
            launch(Dispatchers.IO) {
                loadIcon(context, itemModel, icFromZip)
            }
        }
    }

    // The padding is added to the caller's modifier, and a click passes itemModel.id rather than
    // the model.
    ClickAnimateBlock(
        modifier = modifier.padding(4.dp),
        blockButtons = { blockButtons() },
        onClick = { onItemClick(itemModel.id) }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.total_black_70), RoundedCornerShape(4.dp)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both icon kinds share this size: 40% of the card's height and 20% of its width.
            val columnModifier = Modifier
                .fillMaxHeight(0.4f)
                .fillMaxWidth(0.2f)

            // The bitmap wins over the drawable, so a model with both shows the bitmap once it is
            // set.
            if (icFromZip.value.isNotNull()) {
                ImageBitmap(
                    imageBitmap = icFromZip.value,
                    modifier = columnModifier
                )
            } else if (itemModel.image != null) {
                Image(
                    painter = painterResource(id = itemModel.image!!),
                    contentDescription = null,
                    modifier = columnModifier
                )
            }

            Text(text = stringResource(id = itemModel.text), color = Color.White)
        }
    }
}
