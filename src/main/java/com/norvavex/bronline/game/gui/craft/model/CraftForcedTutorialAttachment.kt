/*
 * One page of the craft screen's forced tutorial: its title and its image (null when the archive
 * lacks it).
 */
package com.norvavex.bronline.game.gui.craft.model

import android.graphics.Bitmap

data class CraftForcedTutorialAttachment(
    val attachmentTitle: String,
    val attachment: Bitmap?
)
