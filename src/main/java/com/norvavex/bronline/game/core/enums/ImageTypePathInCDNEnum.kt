/*
 * The image archives the engine downloads into the content dir (getExternalFilesDir(null)).
 */
package com.norvavex.bronline.game.core.enums

enum class ImageTypePathInCDNEnum(val zipName: String) {
    BACKGROUND("backgrounds.zip"),
    IMAGE("images.zip")
}
