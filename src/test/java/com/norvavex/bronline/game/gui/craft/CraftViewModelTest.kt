/*
 * Tests of CraftViewModel.initJson: the whole craft screen state from one payload, then missing
 * keys, lenient cn/ci parsing, filters with none checked and no categories.
 */
package com.norvavex.bronline.game.gui.craft

import android.app.Application
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.preferences.PreferencesRepository
import com.norvavex.bronline.game.gui.craft.enums.CraftElementStatusEnum.NEW_ELEMENT
import com.norvavex.bronline.game.gui.craft.model.CraftElement
import com.norvavex.bronline.game.gui.craft.model.CraftScreenTypeObject
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonCategoryFilter
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonFilter
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonItem
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonItemCategory
import com.norvavex.bronline.game.gui.craft.model.response.CraftJsonSettings
import java.io.File
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Drives CraftViewModel.initJson under Robolectric with fixed items, filters and categories, and
 * checks the CraftUiState it publishes. init builds a fresh view model over a new
 * PreferencesRepository and sets selectedIndex to 5, so the reset to 0 is visible. It then runs
 * initJson to completion with runBlocking and returns the final state. The expected elements a, b
 * and c are written out by hand from the items: a holds item B as its component, b is marked new,
 * and c is plain.
 */
@RunWith(RobolectricTestRunner::class)
class CraftViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Kept separately because it is element A's expected component, coming from the ci pair with i
     * 1 and c 2.
     */
    private val itemB = CraftJsonItem(2, "B", itemCategory = 1, filterId = 7)
    /**
     * The positional arguments are id, name, category and filter id; D's extra 0 marks it as the
     * invisible item, so no element with id 4 is ever expected.
     */
    private val items = listOf(CraftJsonItem(1, "A", 3, 6), itemB, CraftJsonItem(3, "C", 1, 8), CraftJsonItem(4, "D", 3, 6, 0))
    /**
     * Filter ids 6, 7 and 8 match the items' filter ids; the hex colour strings must come out as
     * opaque Color values.
     */
    private val filters = listOf(
        CraftJsonCategoryFilter(10, "Size", listOf(CraftJsonFilter(6, "Big", "#FF0000"))),
        CraftJsonCategoryFilter(20, "Kind", listOf(CraftJsonFilter(7, "Part", "#00FF00"), CraftJsonFilter(8, "Tool", "#0000FF")))
    )
    /**
     * With two categories, the selection flags come out as one true and one false, and the first
     * one supplies the selected category and the screen type.
     */
    private val categories = listOf(CraftJsonItemCategory("Tools", "ic_tools"), CraftJsonItemCategory("Parts", "ic_parts"))
    private val a = CraftElement(1, "A", 6, listOf(itemB))
    private val b = CraftElement(2, "B", 7, elementState = NEW_ELEMENT)
    private val c = CraftElement(3, "C", 8)

    private fun init(payload: String, categories: List<CraftJsonItemCategory> = this.categories): CraftUiState {
        val vm = CraftViewModel(app, PreferencesRepository(app))
        // Set before initJson so the test can see it reset to 0.
        vm._uiState.update { it.copy(selectedIndex = 5) }
        // runBlocking waits for initJson to finish, so the state read next is final.
        runBlocking { vm.initJson(JSONObject(payload), items, filters, categories, CraftJsonSettings()) }
        return vm.uiState.value
    }

    /**
     * The nine numeric keys in payload order, so one list assertion covers all of them.
     */
    private val CraftUiState.numbers get() = listOf(lm, pm, pc, mpc, ps, mps, wb, vm, pns)

    @Test
    fun fullPayloadPublishesWholeState() {
        // The forced tutorial attachments and the background bitmap are asserted non-null below,
        // and they are read from these archives.
        for (zip in listOf("images.zip", "backgrounds.zip"))
            File("stubs/cdn/files/$zip").copyTo(File(app.getExternalFilesDir(null), zip))
        // Stores filter 8 as checked in preferences, which is why only the third checkbox is on,
        // the third thumb is the small one, and the default list narrows to c.
        app.getSharedPreferences("bronline_prefs", 0).edit().putInt("filter_id_8", 1).commit()
        // ci repeats item 1 with a component 99 that matches no item, and sl names 99 as well; the
        // assertions show that such unmatched ids are dropped.
        val s = init(
            """{"lm":1,"pm":2,"pc":3,"mpc":4,"ps":5,"mps":6,"wb":7,"vm":8,"pns":9,"h":1,"vp":1,"i":1,
            "cn":[{"i":2}],"ci":[{"i":1,"c":2},{"i":1,"c":99}],"sl":[2,99,1],"pl":[3]}"""
        )
        assertEquals((1..9).toList(), s.numbers)
        assertTrue(s.isHidden && s.vp && s.isForcedTutorial)
        // First-seen category order; the invisible D is left out
        assertEquals(listOf(3 to listOf(a), 1 to listOf(b, c)), s.craftElements.toList())
        // Storage keeps the order of sl, 2 then 1, with 99 dropped.
        assertEquals(listOf(b, a), s.storageItems)
        assertEquals(listOf(c), s.productionItems)
        val f = s.categoryFilters.flatMap { it.filters }
        assertEquals(listOf(Color(0xFFFF0000), Color(0xFF00FF00), Color(0xFF0000FF)), f.map { it.filterColor })
        assertEquals(listOf(R.dimen._50wdp, R.dimen._50wdp, R.dimen._1wdp), f.map { it.thumbSize })
        assertEquals(listOf(false, false, true), f.map { it.stateOfCheckBox })
        assertTrue(s.hasCheckedFilters)
        // Default list: category 1 (smallest id), narrowed to the checked filter 8
        assertEquals(listOf(c), s.sortedElements)
        assertEquals(c, s.firstElement)
        assertEquals(listOf(true, false), s.categories.map { it.isSelected })
        assertEquals(s.categories[0], s.selectedCategory)
        assertEquals(CraftScreenTypeObject("ic_tools", "Tools"), s.screenTypeObject)
        val titles = app.resources.getStringArray(R.array.craft_forced_tutorial_title).toList()
        assertEquals(titles, s.forcedTutorialAttachments.map { it.attachmentTitle })
        assertTrue(s.forcedTutorialAttachments.all { it.attachment != null } && s.backgroundBitmap != null)
        // Both flags are true here, while the later cases show them changing with which of cn and
        // ci survives parsing.
        assertEquals(CraftButtonAnimatedAttachment(true, true), s.buttonAnimatedAttachment)
        assertFalse(s.isLoading)
        // Reset from the 5 set in init.
        assertEquals(0, s.selectedIndex)
    }

    @Test
    fun missingKeysLenientListsAndNoCheckedFilter() {
        // A bad cn entry is skipped; a non-object ci element empties ci
        var s = init("""{"cn":[{"i":"x"},{"i":2}],"ci":[{"i":1,"c":2},5]}""")
        // Every absent numeric key defaults to 0, and every absent flag to false.
        assertEquals(List(9) { 0 }, s.numbers)
        assertFalse(s.isHidden || s.vp || s.isForcedTutorial || s.hasCheckedFilters)
        // ci was dropped as a whole, so a has no components, while the valid cn entry for 2 still
        // marks b as new.
        assertEquals(listOf(3 to listOf(a.copy(components = emptyList())), 1 to listOf(b, c)), s.craftElements.toList())
        // With no checked filter, the default category 1 list is not narrowed, so both b and c
        // show.
        assertEquals(listOf(b, c), s.sortedElements)
        assertTrue(s.storageItems.isEmpty() && s.productionItems.isEmpty() && s.forcedTutorialAttachments.isEmpty())
        assertNull(s.backgroundBitmap)
        assertEquals(CraftButtonAnimatedAttachment(false, true), s.buttonAnimatedAttachment)
        // A bad ci entry is skipped; a non-object cn element empties cn
        s = init("""{"ci":[{"i":"x"},{"i":1,"c":2}],"cn":[{"i":2},7]}""")
        // Here ci survives, so a keeps its component, but cn was emptied, so b takes the same
        // plain state as c.
        assertEquals(listOf(a, b.copy(elementState = c.elementState)), s.craftElements.values.flatten().take(2))
        assertEquals(CraftButtonAnimatedAttachment(false, false), s.buttonAnimatedAttachment)
        // No categories configured: the state is still published
        s = init("{}", emptyList())
        // A false isLoading shows that initJson finishes and publishes even with no category to
        // select.
        assertTrue(s.categories.isEmpty() && !s.isLoading)
    }
}
