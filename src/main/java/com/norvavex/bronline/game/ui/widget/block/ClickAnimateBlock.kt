/*
 * A clickable block that shrinks slightly while pressed. A click first calls blockButtons (the
 * caller's guard against other buttons), then onClick.
 */
package com.norvavex.bronline.game.ui.widget.block

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/**
 * The surrounding Box carries both the press scale and the click handler, so the whole content
 * area is the touch target and shrinks as one piece.
 */
@Composable
fun ClickAnimateBlock(
    modifier: Modifier = Modifier,
    blockButtons: () -> Unit,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // Remembered so the same source survives recomposition; the clickable below reports presses
    // into it and collectIsPressedAsState reads them back.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Eases between full size and 95% instead of jumping, for example a press animates 1.0 down to
    // 0.95 and release back up.
    val scale by animateFloatAsState(if (isPressed) 0.95f else 1f, label = "pressScale")

    // indication = null removes the default ripple, so the scale is the only press feedback.
    Box(
        modifier = modifier
            .graphicsLayer {
                // Scaling in graphicsLayer changes drawing only, not measured size, so
                // neighbouring layout does not shift while pressed.
                scaleX = scale
                scaleY = scale
            }
            .clickable(interactionSource = interactionSource, indication = null) {
                blockButtons()
                onClick()
            }
    ) {
        content()
    }
}
