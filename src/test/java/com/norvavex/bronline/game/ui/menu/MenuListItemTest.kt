/* Tests of the menu tile in a Compose host: label, icon (archive, drawable, none) and click. */
package com.norvavex.bronline.game.ui.menu

import android.content.*
import android.graphics.*
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.norvavex.bronline.R
import com.norvavex.bronline.game.gui.menu.model.MenuListModel
import java.io.File
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Renders three MenuListItem tiles in a ComponentActivity under native Robolectric graphics and
 * checks which icon each tile draws by sampling pixels. Tile 1 names an archive image, tile 2 only
 * a drawable, and tile 3 neither. icons collects the colours inside a tile's bounds that equal one
 * of the two known solid colours. The host rule registers the activity before the compose rule
 * launches it, which is why it has order 0.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MenuListItemTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    // The host activity is not in the manifest
    @get:Rule(order = 0) val host = TestRule { base, _ ->
        shadowOf(ctx.packageManager).addActivityIfNotPresent(ComponentName(ctx, ComponentActivity::class.java)); base
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    // Solid colours of menu_icon.png in images.zip and of the drawable
    private val zip = 0xFFE6BE28.toInt()
    private val res = 0xFFFFA000.toInt()

    // Icon colours drawn in a tile (captureToImage gets no frame here)
    private fun icons(tag: String): Set<Int> {
        // Draws the whole decor view into a bitmap of its size, then reads every pixel inside the
        // tile's window bounds and keeps only those equal to one of the two icon colours.
        val v = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        val b = rule.onNodeWithTag(tag).fetchSemanticsNode().boundsInWindow
        return (b.left.toInt() until b.right.toInt()).flatMap { x -> (b.top.toInt() until b.bottom.toInt())
            .map { bmp.getPixel(x, it) } }.filter { it == zip || it == res }.toSet()
    }

    @Test
    fun tileShowsLabelIconFromArchiveElseDrawableElseNoneAndClicks() {
        // Tile 1's icon is read from this archive; copyTo needs the target to be absent.
        File("stubs/cdn/files/images.zip").copyTo(File(ctx.getExternalFilesDir(null), "images.zip"))
        val (ok, logo) = R.string.common_ok to R.drawable.img_logo_br_small
        val clicks = mutableListOf<String>()
        rule.setContent {
            Column {
                listOf(MenuListModel(1, ok, logo, "menu_icon.png"), MenuListModel(2, ok, logo), MenuListModel(3, ok, null))
                    .forEach { MenuListItem(Modifier.testTag("${it.id}").size(99.dp), it, { clicks += "block" }) { clicks += "id $it" } }
            }
        }
        // Waits only on tile 1, whose icon comes from the archive; tiles 2 and 3 are then checked
        // directly.
        rule.waitUntil(5000) { icons("1") == setOf(zip) }
        // Tile 2 falls back to the drawable's colour, and tile 3, with no icon, draws neither
        // colour.
        assertEquals(listOf(setOf(res), emptySet()), listOf(icons("2"), icons("3")))
        // performClick dies in androidx.collection (collection-ktx 1.1.0 on the classpath)
        rule.onNodeWithTag("3").assertTextEquals("OK").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(listOf("block", "id 3"), clicks)
    }
}
