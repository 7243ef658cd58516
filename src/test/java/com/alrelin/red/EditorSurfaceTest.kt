/*
 * Checks how the editor's bars and controls behave. Each bar opener shows only its bar and
 * highlights its menu button, and each slider opener sets the range and starting point of the
 * slider it opens. Reset icons restore the current shape's defaults, and taps made while a render
 * is pending are dropped. The menu button and the colour bar hide and return as expected, and icon
 * button labels stay readable whether highlighted or not.
 */
package com.alrelin.red

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorSurfaceTest {
    private val editor = EditorTestSupport.openEditor()

    @Test
    fun everyBarOpenerShowsItsBarAloneWithItsMenuButtonHighlighted() {
        // These ten bars are mutually exclusive: after each opener, only its bar may be visible.
        val bars = listOf(R.id.hsv_shapes, R.id.hsv_text, R.id.hsv_fx_custom, R.id.hsv_brush, R.id.hsv_folder_filter,
            R.id.hsv_folder_fx, R.id.hsv_folder_shapes, R.id.hsv_folder_text, R.id.hsv_filter, R.id.hsv_shape_custom)
        // Pairs of an opener and the bar it must show; several openers may lead to the same bar.
        val shapes = listOf(R.id.ib_shapes to R.id.hsv_folder_shapes, R.id.et_3 to R.id.hsv_shapes, R.id.etb_3 to R.id.hsv_shapes,
            R.id.tc_1 to R.id.hsv_shapes, R.id.tc_2 to R.id.hsv_shapes, R.id.b_glyphfont1 to R.id.hsv_shape_custom)
        // A bar id of 0 matches none of the bars, so after ec_6 or tb_7 every bar must be gone.
        val text = listOf(R.id.ib_text to R.id.hsv_folder_text, R.id.ec_6 to 0, R.id.tb_7 to 0) +
            listOf(R.id.ec_4, R.id.ec_5, R.id.tb_5, R.id.tb_6, R.id.tb2_5, R.id.tb2_6).map { it to R.id.hsv_text }
        val fx = listOf(R.id.ib_fx to R.id.hsv_folder_fx) + listOf(R.id.ec_13, R.id.ec_15, R.id.tb_14, R.id.tb_15, R.id.tb_16,
            R.id.tb2_14, R.id.tb2_15, R.id.tb2_16).map { it to R.id.hsv_fx_custom }
        // Each triple holds the opener, the bar it must show and the menu button that must be
        // highlighted. ec_7 highlights itself.
        val openers = shapes.map { Triple(it.first, it.second, R.id.ib_shapes) } + text.map { Triple(it.first, it.second, R.id.ib_text) } +
            fx.map { Triple(it.first, it.second, R.id.ib_fx) } + listOf(Triple(R.id.ib_color, R.id.hsv_folder_filter, R.id.ib_color),
            Triple(R.id.tb_25, R.id.hsv_filter, R.id.ib_color), Triple(R.id.ec_7, R.id.hsv_brush, R.id.ec_7))
        for ((opener, bar, highlighted) in openers) {
            editor.tap(opener)
            // The opener's resource name in the message identifies which opener failed.
            for (other in bars) assertEquals("bar after ${editor.resources.getResourceEntryName(opener)}",
                if (other == bar) View.VISIBLE else View.GONE, editor.view<View>(other).visibility)
            // A highlighted button carries an accent-coloured SRC_ATOP filter; the filter is
            // compared by its colour and mode.
            assertEquals(PorterDuffColorFilter(editor.accentColor, PorterDuff.Mode.SRC_ATOP), editor.view<ImageButton>(highlighted).colorFilter)
        }
        // Palette openers must show the palette bar and hide the shapes bar.
        for (palette in listOf(R.id.et_0, R.id.ec_26, R.id.ec_27, R.id.ec_else, R.id.tb_26, R.id.tb_27, R.id.tb_28, R.id.tb_else,
            R.id.tb2_25, R.id.tb2_26, R.id.tb2_27, R.id.tb2_28, R.id.tb2_else)) {
            editor.tap(palette)
            assertEquals(View.VISIBLE, editor.hsv_palette.visibility)
            assertEquals(View.GONE, editor.hsv_shapes.visibility)
        }
    }

    @Test
    fun sliderOpenersShowTheirRangeAndMovingThemChangesTheirSetting() {
        editor.contrast = 1.5f
        editor.tap(R.id.ec_0)
        assertEquals(View.VISIBLE, editor.ll_rightBar.visibility)
        assertEquals(20, editor.sb_value.max)
        // Contrast 1.5 opens the slider at 5 of 20, and progress 15 gives 2.5, so contrast is
        // progress / 10 + 1.
        assertEquals(5, editor.sb_value.progress)
        editor.sb_value.progress = 15
        assertEquals(2.5f, editor.contrast)
        editor.tap(R.id.tb2_0)
        assertEquals(200, editor.sb_value.max)
        // Brightness 0 sits at 100 of 200, and progress 150 gives 50, so brightness is progress −
        // 100.
        assertEquals(100, editor.sb_value.progress)
        editor.sb_value.progress = 150
        assertEquals(50f, editor.brightness)
        // The star is chosen first so that the shape sliders act on a shape that has these
        // settings.
        editor.tap(R.id.etb_9) // star
        // each opener's slider shifts its progress by its offset: progress 7 gives 7 + offset
        val sliders = listOf(Triple(R.id.et_16, 7f) { editor.strokeWidth }, Triple(R.id.et_17, 10f) { editor.shapeCount.toFloat() },
            Triple(R.id.et_18, 8f) { editor.innerStar }, Triple(R.id.etb_17, 17f) { editor.interval },
            Triple(R.id.tc_14, 7f) { editor.radius }, Triple(R.id.tc_16, 17f) { editor.length },
            Triple(R.id.ib_glow, 7f) { editor.glowLevel }, Triple(R.id.et_19, 7f) { editor.brushBlur },
            Triple(R.id.tc_17, 8f) { editor.brushStroke })
        for ((opener, expected, setting) in sliders) {
            editor.tap(opener)
            editor.sb_value.progress = 7
            // Drains any update the slider posted before the setting is read.
            EditorTestSupport.idle()
            // barMode is used as the failure message to identify which opener failed.
            assertEquals(editor.barMode, expected, setting())
        }
    }

    @Test
    fun resetIconsRestoreTheCurrentShapesDefaults() {
        editor.tap(R.id.etb_9) // star: count 8
        editor.shapeCount = 20; editor.innerStar = 3f; editor.brightness = 40f; editor.contrast = 2f; editor.selectedFilter = 2
        editor.rotation = 45f; editor.radius = 9f; editor.glowLevel = 5f; editor.brushBlur = 6f; editor.brushStroke = 9f
        for (icon in listOf(R.id.ib_i_color2, R.id.ib_i_grid, R.id.ib_i_brightness, R.id.ib_i_contrast, R.id.ib_i_rotate,
            R.id.ib_i_reverse, R.id.ib_i_glowmode, R.id.ib_i_brush_blur, R.id.ib_i_brush_size)) editor.tap(icon)
        assertEquals(8, editor.shapeCount)
        // For a star, the defaults are 8 points and an inner size of 80.
        assertEquals(80f, editor.innerStar)
        assertEquals(0f, editor.brightness)
        assertEquals(1f, editor.contrast)
        assertEquals(-1, editor.selectedFilter)
        assertEquals(0f, editor.rotation)
        assertEquals(0f, editor.radius)
        assertEquals(75f, editor.glowLevel)
        assertEquals(0f, editor.brushBlur)
        assertEquals(70f, editor.brushStroke)
        editor.tap(R.id.tc_5) // x: width 400, count 2 with pattern 13
        editor.shapeWidth = 5f; editor.shapeCount = 4; editor.segmentPattern = 1234
        editor.tap(R.id.ib_i_color1)
        editor.tap(R.id.ib_i_color2)
        assertEquals(400f, editor.shapeWidth)
        // Only the width was changed, but after the resets both width and height are 400.
        assertEquals(400f, editor.shapeHeight)
        assertEquals(2, editor.shapeCount)
        // The count and pattern return to the x shape's 2 and 13, not the star's defaults.
        assertEquals(13, editor.segmentPattern)
    }

    @Test
    fun tapsAreDroppedWhileARenderRuns() {
        // Clicking without draining the looper leaves the render that this click starts pending,
        // so the editor stays busy.
        editor.view<View>(R.id.tb2_1).performClick() // invert, render pending
        assertTrue(editor.isBusy())
        editor.view<View>(R.id.tb2_1).performClick()
        editor.view<View>(R.id.ec_2).performClick()
        // The second invert and the ec_2 click come while busy, so inverted stays on and mirrored
        // stays off.
        assertTrue(editor.inverted)
        assertFalse(editor.mirrored)
        EditorTestSupport.idle()
        assertFalse(editor.isBusy())
        editor.tap(R.id.tb2_1)
        // Once the render has finished, an invert tap takes effect again.
        assertFalse(editor.inverted)
    }

    @Test
    fun menuButtonBringsBackTheMenuItHidesAndAnotherBarHidesTheColourBar() {
        editor.tap(R.id.etb_5)
        assertEquals(View.GONE, editor.hsv_menu.visibility)
        // The button that hides the menu must stay on screen so that the menu can be brought back.
        assertTrue(editor.view<View>(R.id.etb_5).isShown)
        editor.tap(R.id.etb_5)
        assertEquals(View.VISIBLE, editor.hsv_menu.visibility)
        editor.tap(R.id.tc_0)
        assertEquals(View.VISIBLE, editor.ll_frameBar.visibility)
        editor.tap(R.id.ib_text)
        // Opening another bar must hide the frame bar that tc_0 showed.
        assertEquals(View.GONE, editor.ll_frameBar.visibility)
    }

    @Test
    fun iconButtonsShowTheirWordsReadableWhetherHighlightedOrNot() {
        fun drawn(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        // The strip of the drawn view inside its bottom padding, where the button's label lies.
        fun word(v: View) = Bitmap.createBitmap(drawn(v), 0, v.height - v.paddingBottom, v.width, v.paddingBottom)
        editor.tap(R.id.ib_shapes) // the text button in the normal tint
        val normal = word(editor.ib_text)
        // The label must contain more than 10 pixels with red, green and blue all above 200.
        assertTrue(pixelsOf(normal).count { Color.red(it) > 200 && Color.green(it) > 200 && Color.blue(it) > 200 } > 10)
        editor.tap(R.id.ib_text) // now in the highlight
        // The label strip must be identical when the button is highlighted, so the highlight
        // filter leaves the label unchanged.
        assertTrue(normal.sameAs(word(editor.ib_text)))
        editor.tap(R.id.et_3) // the shapes bar
        val row = editor.hsv_shapes.getChildAt(0) as ViewGroup
        val icons = (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<LabeledImageButton>()
        assertTrue(icons.size >= 30)
        // Every labelled icon in the shapes bar must draw a different picture from all the others.
        assertEquals(icons.size, icons.map { pixelsOf(drawn(it)).toList() }.toSet().size)
    }
}
