/*
 * Tests the shape layer the editor draws over the picture. Each shape button must produce a
 * non-empty, distinct layerBitmap. The setting sliders and the rotate button must change the
 * figure. The picker, randomize, invert, remove and reset buttons must leave the expected state.
 * Taps go through the tap helper so layer renders finish before layer() reads the pixels. Slider
 * changes set sb_value.progress and then idle the main looper. The tests read shapeName, barMode,
 * effectMode, segmentPattern and rotation to check what each tap left.
 */
package com.alrelin.red

import android.graphics.Color
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapesTest {
    private val editor = EditorTestSupport.openEditor()

    /**
     * Fails if no layer has been drawn yet, because layerBitmap is asserted non-null.
     */
    private fun layer() = pixelsOf(editor.layerBitmap!!)

    @Test
    fun everyShapeButtonDrawsItsOwnFigure() {
        val buttons = listOf(R.id.ib_shape_frame, R.id.et_5, R.id.et_6, R.id.et_7, R.id.et_8, R.id.et_10, R.id.et_11,
            R.id.et_12, R.id.et_13, R.id.et_14, R.id.etb_4, R.id.etb_6, R.id.etb_7, R.id.etb_8, R.id.etb_9, R.id.etb_10,
            R.id.etb_11, R.id.etb_12, R.id.etb_13, R.id.etb_14, R.id.tc_3, R.id.tc_4, R.id.tc_5, R.id.tc_6, R.id.tc_7,
            R.id.tc_8, R.id.tc_9, R.id.tc_10, R.id.tc_12, R.id.tc_13)
        // Empty at first, so the first shape passes the comparison. From then on, each layer must
        // differ from the one just before it.
        var previous = IntArray(0)
        val names = HashSet<String>()
        for (id in buttons) {
            editor.tap(id)
            val layer = layer()
            // At least one pixel with non-zero alpha means something was drawn.
            assertTrue(editor.shapeName, layer.any { Color.alpha(it) > 0 })
            assertFalse(editor.shapeName, layer.contentEquals(previous))
            previous = layer
            names += editor.shapeName
        }
        // The buttons number 30, and 30 distinct names show that each one sets its own shapeName.
        assertEquals(30, names.size)
    }

    @Test
    fun countSliderChangesTheStar() {
        editor.tap(R.id.etb_9)
        val eightPoints = layer()
        // On the eight-point star, the count bar's progress 2 gives a count of 5 and a different
        // layer.
        editor.tap(R.id.et_17)
        editor.sb_value.progress = 2
        EditorTestSupport.idle()
        assertEquals(5, editor.shapeCount)
        assertFalse(layer().contentEquals(eightPoints))
    }

    @Test
    fun theShapesBarReusesAReadyShapeOfItsModeOrStartsFromTheFrame() {
        // Each pair is a shapes-bar opener and the effectMode it selects; for example, etb_3
        // selects mode 2.
        for ((opener, mode) in listOf(R.id.et_3 to 1, R.id.etb_3 to 2, R.id.tc_1 to 0, R.id.tc_2 to 3)) {
            editor.tap(R.id.et_6) // e
            // The e drawn just before is not of this mode, so opening the bar starts from the
            // frame. Once e has been drawn in this mode, reopening keeps it.
            editor.tap(opener)
            assertEquals("frame", editor.shapeName)
            assertEquals(mode, editor.effectMode)
            editor.tap(R.id.et_6)
            editor.tap(opener)
            assertEquals("the e of the same mode stays", "e", editor.shapeName)
        }
    }

    @Test
    fun eachSettingSliderChangesTheFigure() {
        // Each triple is a shape, the setting bar that opens the right-hand bar, and a progress
        // value that must alter the layer. The message names the barMode.
        for ((shape, opener, progress) in listOf(Triple(R.id.etb_9, R.id.et_16, 40), Triple(R.id.etb_9, R.id.et_17, 3),
            Triple(R.id.etb_9, R.id.et_18, 20), Triple(R.id.et_5, R.id.etb_17, 20), Triple(R.id.etb_7, R.id.tc_14, 60),
            Triple(R.id.et_8, R.id.tc_15, 100), Triple(R.id.et_6, R.id.tc_16, 40))) {
            editor.tap(shape)
            val before = layer()
            editor.tap(opener)
            assertEquals(View.VISIBLE, editor.ll_rightBar.visibility)
            editor.sb_value.progress = progress
            EditorTestSupport.idle()
            assertFalse(editor.barMode, layer().contentEquals(before))
        }
        editor.tap(R.id.tc_5) // x: the count sets the arms
        editor.tap(R.id.et_17)
        // The count bar builds segmentPattern from the digits 1 to 4: progress 0 gives 3, 1 gives
        // 13, 2 gives 123 and 3 gives 1234.
        for ((progress, pattern) in listOf(0 to 3, 1 to 13, 2 to 123, 3 to 1234)) {
            editor.sb_value.progress = progress
            EditorTestSupport.idle()
            assertEquals(pattern, editor.segmentPattern)
        }
    }

    @Test
    fun theRotateButtonStepsEachShapeItsWay() {
        /** From [start], the rotation after each of [n] taps; the first tap opens the slider where the shape has one. */
        fun steps(shape: Int, start: Float, n: Int, slider: Boolean = true): List<Float> {
            // Hiding the panels first makes each call start with no bar open.
            editor.hideToolPanels()
            editor.tap(shape)
            // Set after the shape tap, so the shape's own tap cannot replace the start angle.
            editor.rotation = start
            if (slider) {
                // On shapes that have a slider, the first tap of tc_15 only opens the rotate bar
                // and leaves the angle unchanged.
                editor.tap(R.id.tc_15)
                assertEquals("rotate", editor.barMode)
                assertEquals(start, editor.rotation)
            }
            return List(n) { editor.tap(R.id.tc_15); editor.rotation }.also {
                if (!slider) return@also
                // A one-step drag must continue from the last stepped angle. The comparison is
                // taken modulo 360 so that 0 and 360 match.
                editor.sb_value.progress += 1
                EditorTestSupport.idle()
                assertEquals("a drag turns on from the angle shown", (it.last() + 1).mod(360f), editor.rotation.mod(360f))
            }
        }
        // Rotate steps by shape: et_6 toggles between 0 and 90, etb_8 swaps 45 and 0, and et_8
        // flips the sign of 30. tc_7 toggles 0 and 30, and ec_4 turns 90 degrees per tap, so from
        // 180 one tap gives 270.
        assertEquals(listOf(90f, 0f), steps(R.id.et_6, 0f, 2))
        assertEquals(listOf(0f, 45f), steps(R.id.etb_8, 45f, 2))
        assertEquals(listOf(-30f, 30f), steps(R.id.et_8, 30f, 2))
        assertEquals(listOf(30f, 0f), steps(R.id.tc_7, 0f, 2))
        assertEquals(listOf(90f, 180f, 270f, 0f), steps(R.id.ec_4, 0f, 4))
        assertEquals(listOf(270f), steps(R.id.ec_4, 180f, 1))
        // Shapes without a slider step through small whole values and wrap to 0: tc_13 after 1,
        // tc_3 after 7, tc_12 after 5 and et_5 after 3.
        assertEquals(listOf(1f, 0f), steps(R.id.tc_13, 0f, 2, false))
        assertEquals(listOf(7f, 0f, 1f), steps(R.id.tc_3, 6f, 3, false))
        assertEquals(listOf(5f, 0f), steps(R.id.tc_12, 4f, 2, false))
        assertEquals(listOf(3f, 0f), steps(R.id.et_5, 2f, 2, false))
        editor.tap(R.id.tc_5)
        // For tc_5 the rotate button changes segmentPattern instead, to 24 and then to 13.
        assertEquals(listOf(24, 13), List(2) { editor.tap(R.id.tc_15); editor.segmentPattern })
    }

    @Test
    fun pickerRandomizeInvertRemoveAndReset() {
        // After the panels are hidden, both picker buttons must show the shapes strip.
        for (picker in listOf(R.id.et_9, R.id.et_else)) {
            editor.hideToolPanels()
            editor.tap(picker)
            assertEquals(View.VISIBLE, editor.hsv_shapes.visibility)
        }
        editor.tap(R.id.etb_9) // star
        val star = layer()
        editor.tap(R.id.etb_15)
        // Randomize keeps the count within 3 to 10, innerStar within 0 to 250 and the width within
        // 200 to 1000, with the height equal to the width.
        assertTrue(editor.shapeCount in 3..10 && editor.innerStar in 0f..250f && editor.shapeWidth in 200f..1000f)
        assertEquals(editor.shapeWidth, editor.shapeHeight)
        assertFalse(layer().contentEquals(star))
        val inverted = editor.inverted
        // et_15 flips inverted on each tap.
        editor.tap(R.id.et_15)
        assertEquals(!inverted, editor.inverted)
        // etb_2 removes the shape, leaving no layer bitmap.
        editor.tap(R.id.etb_2)
        assertEquals(null, editor.layerBitmap)
        // etb_0 resets editMode and editStep to CS and CS1 and the background to black.
        editor.tap(R.id.etb_0)
        assertEquals("CS" to "CS1", editor.editMode to editor.editStep)
        assertEquals(Color.BLACK, editor.backgroundColor)
    }
}
