/*
 * Builds the craft screen's whole UI state from one server JSON payload and from item, filter,
 * category and settings lists that were parsed earlier. It first reads scalar counters and flags,
 * then parses the "cn" and "ci" arrays leniently with Gson. Next it builds one CraftElement per
 * configured item, groups them by category, and derives the storage and production lists. It
 * restores filter checkbox states from preferences, marks the first category as selected, and
 * sorts the default list. Everything is published in a single _uiState update at the end, which
 * also clears isLoading.
 */
package com.norvavex.bronline.game.gui.craft

import androidx.compose.ui.graphics.Color
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.constants.resources.PngConstantsId49
import com.norvavex.bronline.game.core.enums.ImageTypePathInCDNEnum
import com.norvavex.bronline.game.core.extension.ifTrue
import com.norvavex.bronline.game.core.extension.isOne
import com.norvavex.bronline.game.core.extension.isNotNull
import com.norvavex.bronline.game.core.extension.asyncOnDefault
import com.norvavex.bronline.game.core.utils.getBitmapFromZip
import com.norvavex.bronline.game.core.utils.attachment.main.CommonButtonCategory
import com.norvavex.bronline.game.gui.craft.enums.CraftElementStatusEnum
import com.norvavex.bronline.game.gui.craft.model.CraftElement
import com.norvavex.bronline.game.gui.craft.model.CraftForcedTutorialAttachment
import com.norvavex.bronline.game.gui.craft.model.CraftScreenTypeObject
import com.norvavex.bronline.game.gui.craft.model.response.CraftCategoryFilter
import com.norvavex.bronline.game.gui.craft.model.response.CraftItemCategoryFilter
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonCategoryFilter
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonItem
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonItemCategory
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonSettings
import com.norvavex.bronline.game.gui.craft.model.server.CraftComponentServerItem
import com.norvavex.bronline.game.gui.craft.model.server.CraftItemsWithNotificationServerItem
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import kotlinx.coroutines.flow.update
import org.json.JSONObject

suspend fun CraftViewModel.initJson(
    json: JSONObject,
    listOfCraftItems: List<CraftJsonItem>,
    craftCategoriesFilterModel: List<CraftJsonCategoryFilter>,
    craftCategoriesModel: List<CraftJsonItemCategory>,
    craftJsonSettings: CraftJsonSettings,
) {
    // Each key is read with optInt, so a missing or non-numeric key yields 0. All of these values
    // go straight into the UI state, and lm and wb also feed craftElement.
    val lm = json.optInt("lm")
    val pm = json.optInt("pm")
    val pc = json.optInt("pc")
    val mpc = json.optInt("mpc")
    val ps = json.optInt("ps")
    val mps = json.optInt("mps")
    val wb = json.optInt("wb")
    val vm = json.optInt("vm")
    // The "h", "vp" and "i" keys become Booleans through isOne, so the payload's integer flags
    // decide isHidden, vp and isForcedTutorial.
    val isHidden = json.optInt("h").isOne()

    // Any failure outside of a single item's parsing drops the whole list
    val cnArray = json.optJSONArray("cn")
    // optJSONArray gives null when "cn" is absent or not an array, and orEmpty then turns that
    // into an empty list. The inner try logs a Gson failure to Crashlytics and skips only that
    // entry. The outer try catches getJSONObject failures and discards the whole list. For
    // example, with three entries where the second has a wrongly typed field, two items remain; if
    // the second entry is a bare number, the result is empty.
    val craftItems = cnArray?.let {
        try {
            val parsedCraftItems = mutableListOf<CraftItemsWithNotificationServerItem>()
            for(i in 0 until it.length()){
                val itemJson = it.getJSONObject(i)
                val craftItem = try {
                    Gson().fromJson(
                        itemJson.toString().trim(),
                        CraftItemsWithNotificationServerItem::class.java
                    )
                } catch (e : Exception){
                    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    firebaseCrashlytics.log(e.toString())
                    firebaseCrashlytics.recordException(e)
                    null
                }
                // Only non-null parse results are kept, so the list can be shorter than the array.
                craftItem?.let { parsedItem -> parsedCraftItems.add(parsedItem) }
            }
            parsedCraftItems
        } catch (e : Exception){
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.log(e.toString())
            firebaseCrashlytics.recordException(e)
            null
        }
    }.orEmpty()

    val ciArray = json.optJSONArray("ci")
    // Components from "ci" follow the same two-level scheme: a bad entry is skipped, while a
    // non-object element empties the whole list.
    val components = ciArray?.let {
        try {
            val parsedComponents = mutableListOf<CraftComponentServerItem>()
            for(i in 0 until it.length()){
                val componentJson = it.getJSONObject(i)
                val craftComponent = try {
                    Gson().fromJson(
                        componentJson.toString().trim(),
                        CraftComponentServerItem::class.java
                    )
                } catch (e : Exception){
                    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    firebaseCrashlytics.log(e.toString())
                    firebaseCrashlytics.recordException(e)
                    null
                }
                craftComponent?.let { parsedComponent -> parsedComponents.add(parsedComponent) }
            }
            parsedComponents
        } catch (e : Exception){
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.log(e.toString())
            firebaseCrashlytics.recordException(e)
            null
        }
    }.orEmpty()
    val vp = json.optInt("vp").isOne()
    val pns = json.optInt("pns")
    val isForcedTutorial = json.optInt("i").isOne()

    // The LinkedHashMap keeps categories in the order they are first met in listOfCraftItems. A
    // key is added for every item's category before the visibility check, so a category can end up
    // with an empty list.
    val itemsWithCategories: LinkedHashMap<Int, MutableList<CraftElement>> =
        linkedMapOf()

    listOfCraftItems.forEach { item ->
        itemsWithCategories.putIfAbsent(item.itemCategory, arrayListOf())

        // Build the element on the default dispatcher
        val craftItemAsync = asyncOnDefault {
            // craftElement receives the full configured list together with the parsed components
            // and notification items, so one element can be built from data belonging to other
            // items.
            craftElement(
                craftJsonItem = item,
                listItems = listOfCraftItems,
                componentItems = components,
                craftItems = craftItems,
                lm = lm,
                wb = wb,
                craftJsonSettings = craftJsonSettings,
                isHidden = isHidden
            )
        }

        // Awaiting right after launch means elements are built one at a time and in list order.
        // The work runs on the default dispatcher, but items are not built in parallel.
        val craftItem = craftItemAsync.await()

        // Add the item to its category
        item.isVisible.isOne().ifTrue {
            // Invisible items are still built but are never stored. Their category key stays in
            // the map anyway.
            itemsWithCategories[item.itemCategory]?.add(craftItem)
        }
    }

    val craftBackground = getBitmapFromZip(
        appContext = application,
        pathInZip = "bg_craft.png",
        type = ImageTypePathInCDNEnum.BACKGROUND
    )

    // The storage and production lists are both read from the same payload and are matched against
    // the elements already grouped by category.
    val storageItems = parseListWithStorageItems(
        json = json,
        itemsWithCategories = itemsWithCategories,
    )

    val productionItems = parseListWithProductionItems(
        json = json,
        itemsWithCategories = itemsWithCategories,
    )

    // parseColor throws on a color string it cannot read, and nothing here catches it. The same
    // "filter_id_<id>" string serves both as keyOfCheck and as the preference key. A stored 1
    // restores the checkbox as checked, and the default 0 leaves it unchecked. Filters 6 and 7 get
    // the _50wdp thumb size, while all others get _1wdp.
    val parsedFilters = craftCategoriesFilterModel.map { categoryFilter ->
        CraftCategoryFilter(
            categoryFilterId = categoryFilter.categoryFilterId,
            categoryFilterName = categoryFilter.categoryFilterName,
            filters = categoryFilter.filters.map { filter ->
                CraftItemCategoryFilter(
                    filterId = filter.filterId,
                    filterName = filter.filterName,
                    filterColor = Color(android.graphics.Color.parseColor(filter.color)),
                    filterParentId = categoryFilter.categoryFilterId,
                    keyOfCheck = "filter_id_${filter.filterId}",
                    thumbSize = if(filter.filterId == 6 || filter.filterId == 7) R.dimen._50wdp else R.dimen._1wdp,
                    stateOfCheckBox = preferencesRepository.getInteger("filter_id_${filter.filterId}", 0).isOne()
                )
            }
        )
    }

    var isAnyFilterChecked = false

    // Unchecked filters are skipped. Returning to the outer label ends the scan of the current
    // category at its first checked filter, then the scan moves on to the next category, so the
    // flag ends up true if any filter anywhere is checked.
    parsedFilters.forEach eachParsedFilters@{ craftCategoryFilter ->
        craftCategoryFilter.filters.forEach eachFilter@{ filter ->
            if(!filter.stateOfCheckBox) return@eachFilter

            // Есть хотя бы один выбранный фильтр
            isAnyFilterChecked = true

            return@eachParsedFilters
        }
    }

    val parsedCategories = createCategories(
        craftCategoriesModel = craftCategoriesModel,
        craftItems = itemsWithCategories
    )
    val mutableCategories = parsedCategories.toMutableList()

    // Only a copy of the first category is marked selected; every other category keeps whatever
    // isSelected value createCategories gave it.
    val selectedByDefaultCategory = mutableCategories.getOrNull(0)?.copy(
        isSelected = true
    ) ?: CommonButtonCategory()

    // The copy is written back so the list and selectedCategory hold the same object; an empty
    // list stays empty.
    if (mutableCategories.isNotEmpty()) mutableCategories[0] = selectedByDefaultCategory

    // The default list comes from the smallest category id, not from the first category in display
    // order. For example, if categories are inserted as 3 then 1, category 1's items are used. An
    // empty map gives a null key, and orEmpty then yields an empty list.
    val listForSortingByDefaultCategory = itemsWithCategories[
        itemsWithCategories.keys.minOrNull()
    ].orEmpty()

    // The list is sorted according to the restored filters, so previously checked filters take
    // effect as soon as the screen opens.
    val sortedList = listForSortingByDefaultCategory.sortingList(
        listForCategoryFilter = parsedFilters
    )

    val forcedTutorialAttachments =
        if(isForcedTutorial) {
            // Each tutorial title gets its own image. The image index is one-based (index + 1), so
            // the first title pairs with image 1.
            application.resources.getStringArray(R.array.craft_forced_tutorial_title)
                .mapIndexed { index, attachmentTitle ->
                    CraftForcedTutorialAttachment(
                        attachmentTitle = attachmentTitle,
                        attachment = getBitmapFromZip(
                            appContext = application,
                            pathInZip = PngConstantsId49
                                .getActualNameOfImageForForcedTutorial(index + 1),
                            type = ImageTypePathInCDNEnum.IMAGE
                        ),
                    )
                }
        } else emptyList()

    // This is an existence check: the flag is true if any storage item is in the NEW_ELEMENT
    // state.
    val hasFirstElement = storageItems.firstOrNull {
        it.elementState == CraftElementStatusEnum.NEW_ELEMENT
    }.isNotNull()

    // This check uses the unsorted default-category list, not sortedList.
    val hasLastElement = listForSortingByDefaultCategory.lastOrNull {
        it.elementState == CraftElementStatusEnum.NEW_ELEMENT
    }.isNotNull()

    // Only the two new-element flags change; every other animation field is copied from the
    // current state.
    val buttonAnimatedAttachment = uiState.value.buttonAnimatedAttachment.copy(
        hasFirstNewElement = hasFirstElement,
        hasLastNewElement = hasLastElement
    )

    // A single update publishes the whole state at once and resets selectedIndex to 0.
    // firstElement falls back to an empty CraftElement when the sorted list has no items.
    _uiState.update {
        it.copy(
            screenTypeObject = CraftScreenTypeObject(
                iconCDN = selectedByDefaultCategory.iconCDN,
                enumText = selectedByDefaultCategory.categoryName
            ),
            lm = lm,
            pm = pm,
            pc = pc,
            mpc = mpc,
            ps = ps,
            mps = mps,
            wb = wb,
            isHidden = isHidden,
            vm = vm,
            vp = vp,
            pns = pns,
            craftElements = itemsWithCategories,
            storageItems = storageItems,
            productionItems = productionItems,
            categories = mutableCategories,
            backgroundBitmap = craftBackground,
            categoryFilters = parsedFilters,
            sortedElements = sortedList,
            hasCheckedFilters = isAnyFilterChecked,
            isLoading = false,
            buttonAnimatedAttachment = buttonAnimatedAttachment,
            firstElement = sortedList.firstOrNull() ?: CraftElement(),
            selectedCategory = selectedByDefaultCategory,
            isForcedTutorial = isForcedTutorial,
            forcedTutorialAttachments = forcedTutorialAttachments,
            selectedIndex = 0
        )
    }
}
