/*
 * Shows an Android bitmap as a Compose image; shows nothing when there is none.
 */
package com.norvavex.bronline.game.ui.widget.utils

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap

@Composable
fun ImageBitmap(imageBitmap: Bitmap?, modifier: Modifier = Modifier) {
    imageBitmap ?: return
    val image = remember(imageBitmap) { imageBitmap.asImageBitmap() }
    Image(bitmap = image, contentDescription = null, modifier = modifier)
}
