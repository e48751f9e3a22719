/*
 * Builds the craft screen's pieces for initJson: one element per configured item, the storage and
 * production lists, the category buttons and the list narrowed by the checked filters. Payload
 * keys read here: "sl" (storage) and "pl" (production), each an array of item ids.
 */
package com.norvavex.bronline.game.gui.craft

import com.norvavex.bronline.game.core.utils.attachment.main.CommonButtonCategory
import com.norvavex.bronline.game.gui.craft.enums.CraftElementStatusEnum
import com.norvavex.bronline.game.gui.craft.model.CraftElement
import com.norvavex.bronline.game.gui.craft.model.response.CraftCategoryFilter
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonItem
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonItemCategory
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonSettings
import com.norvavex.bronline.game.gui.craft.model.server.CraftComponentServerItem
import com.norvavex.bronline.game.gui.craft.model.server.CraftItemsWithNotificationServerItem
import org.json.JSONObject

// Components are the configured items named by this item's "ci" entries (unknown ids skipped);
// an item listed in "cn" is new. lm, wb, the settings and isHidden decide nothing per element.
fun craftElement(
    craftJsonItem: CraftJsonItem,
    listItems: List<CraftJsonItem>,
    componentItems: List<CraftComponentServerItem>,
    craftItems: List<CraftItemsWithNotificationServerItem>,
    lm: Int,
    wb: Int,
    craftJsonSettings: CraftJsonSettings,
    isHidden: Boolean
): CraftElement {
    val components = componentItems
        .filter { it.itemId == craftJsonItem.id }
        .mapNotNull { component -> listItems.firstOrNull { it.id == component.componentId } }
    val isNew = craftItems.any { it.itemId == craftJsonItem.id }
    return CraftElement(
        id = craftJsonItem.id,
        name = craftJsonItem.name,
        filterId = craftJsonItem.filterId,
        components = components,
        elementState = if (isNew) CraftElementStatusEnum.NEW_ELEMENT else CraftElementStatusEnum.DEFAULT
    )
}

fun parseListWithStorageItems(json: JSONObject, itemsWithCategories: Map<Int, List<CraftElement>>) =
    elementsByIds(json, "sl", itemsWithCategories)

fun parseListWithProductionItems(json: JSONObject, itemsWithCategories: Map<Int, List<CraftElement>>) =
    elementsByIds(json, "pl", itemsWithCategories)

// The shown elements whose ids the array under key lists, in its order; a missing array gives
// none, and ids of no shown element are skipped.
private fun elementsByIds(
    json: JSONObject,
    key: String,
    itemsWithCategories: Map<Int, List<CraftElement>>
): List<CraftElement> {
    val ids = json.optJSONArray(key) ?: return emptyList()
    val elementsById = itemsWithCategories.values.flatten().associateBy { it.id }
    return (0 until ids.length()).mapNotNull { elementsById[ids.optInt(it, -1)] }
}

// One button per configured category, in configured order, none selected yet (craftItems is
// not needed for that)
fun createCategories(
    craftCategoriesModel: List<CraftJsonItemCategory>,
    craftItems: Map<Int, List<CraftElement>>
): List<CommonButtonCategory> = craftCategoriesModel.map {
    CommonButtonCategory(categoryName = it.name, iconCDN = it.icon)
}

// The elements matching any checked filter; all of them when none is checked
fun List<CraftElement>.sortingList(listForCategoryFilter: List<CraftCategoryFilter>): List<CraftElement> {
    val checkedIds = listForCategoryFilter
        .flatMap { it.filters }
        .filter { it.stateOfCheckBox }
        .map { it.filterId }
        .toSet()
    return if (checkedIds.isEmpty()) this else filter { it.filterId in checkedIds }
}
