/*
 * Everything the craft screen shows, published at once by initJson. Loading until the first
 * payload arrives.
 */
package com.norvavex.bronline.game.gui.craft

import android.graphics.Bitmap
import com.norvavex.bronline.game.core.utils.attachment.main.CommonButtonCategory
import com.norvavex.bronline.game.gui.craft.model.CraftElement
import com.norvavex.bronline.game.gui.craft.model.CraftForcedTutorialAttachment
import com.norvavex.bronline.game.gui.craft.model.CraftScreenTypeObject
import com.norvavex.bronline.game.gui.craft.model.response.CraftCategoryFilter

data class CraftUiState(
    val isLoading: Boolean = true,
    val screenTypeObject: CraftScreenTypeObject = CraftScreenTypeObject(),
    // Payload numbers and flags, as read
    val lm: Int = 0,
    val pm: Int = 0,
    val pc: Int = 0,
    val mpc: Int = 0,
    val ps: Int = 0,
    val mps: Int = 0,
    val wb: Int = 0,
    val isHidden: Boolean = false,
    val vm: Int = 0,
    val vp: Boolean = false,
    val pns: Int = 0,
    // Visible elements by category id, in first-seen order
    val craftElements: Map<Int, List<CraftElement>> = emptyMap(),
    val storageItems: List<CraftElement> = emptyList(),
    val productionItems: List<CraftElement> = emptyList(),
    val categories: List<CommonButtonCategory> = emptyList(),
    val selectedCategory: CommonButtonCategory = CommonButtonCategory(),
    val backgroundBitmap: Bitmap? = null,
    val categoryFilters: List<CraftCategoryFilter> = emptyList(),
    val hasCheckedFilters: Boolean = false,
    val sortedElements: List<CraftElement> = emptyList(),
    val firstElement: CraftElement = CraftElement(),
    val selectedIndex: Int = 0,
    val buttonAnimatedAttachment: CraftButtonAnimatedAttachment = CraftButtonAnimatedAttachment(),
    val isForcedTutorial: Boolean = false,
    val forcedTutorialAttachments: List<CraftForcedTutorialAttachment> = emptyList()
)

// Whether the storage and the default list hold a new element (their buttons animate)
data class CraftButtonAnimatedAttachment(
    val hasFirstNewElement: Boolean = false,
    val hasLastNewElement: Boolean = false
)
