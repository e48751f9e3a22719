/*
 * Image names in images.zip for the craft screen (GUI 49).
 */
package com.norvavex.bronline.game.core.constants.resources

object PngConstantsId49 {
    // n is one-based: the first forced-tutorial page is craft_tutorial_1.png
    fun getActualNameOfImageForForcedTutorial(n: Int): String = "craft_tutorial_$n.png"
}
