/*
 * A craft element's state: plain, or new for the player (listed in the payload's "cn").
 */
package com.norvavex.bronline.game.gui.craft.enums

enum class CraftElementStatusEnum {
    DEFAULT,
    NEW_ELEMENT
}
