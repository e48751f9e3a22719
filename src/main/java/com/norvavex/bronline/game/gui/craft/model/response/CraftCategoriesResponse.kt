/*
 * Craft item categories (craft-item-categories.json). Parsed from the JSON archive; no field is
 * read yet, so Gson fills nothing.
 */
package com.norvavex.bronline.game.gui.craft.model.response

class CraftCategoriesResponse
