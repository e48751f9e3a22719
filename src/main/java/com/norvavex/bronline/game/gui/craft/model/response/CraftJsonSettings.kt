/*
 * The craft screen's configured settings. No setting is read yet: the type only carries them to
 * craftElement.
 */
package com.norvavex.bronline.game.gui.craft.model.response

class CraftJsonSettings
