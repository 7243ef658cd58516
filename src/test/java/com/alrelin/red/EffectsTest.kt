/*
 * Checks that the editor's effect buttons change the rendered picture. Each test opens the editor
 * on the red-and-blue test picture and taps buttons through the tap helper, so the render a tap
 * starts has finished before the pixels of mainBitmap are compared. Category openers set
 * effectCategory and relabel the eight custom slots. Slot taps set effectName and effectVariant,
 * and background buttons set auroraPreset. The pack tests also answer an AlertDialog and start a
 * RenderTask themselves before reading the result.
 */
package com.alrelin.red

import android.app.AlertDialog
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own editor.
     * openEditor has already run the first render, so mainBitmap is set when the tests read it.
     */
    private val editor = EditorTestSupport.openEditor()

    /** The picture after a tap on [id]. */
    private fun tap(id: Int): List<Int> {
        // The tap helper idles the main looper after the click, so the pixels copied next come
        // from the render this tap started.
        editor.tap(id)
        // Returning a List rather than an IntArray lets pictures be compared by content with ==
        // and collected into a set.
        return pixelsOf(editor.mainBitmap!!).toList()
    }

    @Test
    fun everySlotOfEveryCategoryChangesThePicture() {
        // The untouched render: every slot must differ from it, though two slots may still match
        // each other.
        val plain = pixelsOf(editor.mainBitmap!!).toList()
        val openers = listOf(R.id.ec_13, R.id.ec_15, R.id.tb_14, R.id.tb_15, R.id.tb_16, R.id.tb2_14, R.id.tb2_15, R.id.tb2_16)
        val slots = listOf(R.id.b_fxCS1, R.id.b_fxCS2, R.id.b_fxCS3, R.id.b_fxCS4, R.id.b_fxCS5, R.id.b_fxCS6, R.id.b_fxCS7, R.id.b_fxCS8)
        for (opener in openers) {
            tap(opener)
            // The message names the category and effect, so a failure shows which slot left the
            // picture as it was.
            for (slot in slots) assertFalse("${editor.effectCategory} ${editor.effectName}", tap(slot) == plain)
        }
    }

    @Test
    fun aRepeatTapStepsTheVariant() {
        // On the Gradient opener, slot 2 starts at variant 4. A second tap of the same slot steps
        // it to 5 and gives a new picture.
        tap(R.id.tb_14)
        val first = tap(R.id.b_fxCS2)
        assertEquals("gradient2" to 4, editor.effectName to editor.effectVariant)
        assertFalse(tap(R.id.b_fxCS2) == first)
        assertEquals(5, editor.effectVariant)
    }

    @Test
    fun everyBackgroundAndAuroraPresetHasItsOwnPicture() {
        // Fourteen background and aurora buttons. Of these, the last one tapped leaves
        // auroraPreset at 6.
        val buttons = listOf(R.id.ib_bg, R.id.ec_8, R.id.tb2_9, R.id.ec_9, R.id.tb_8, R.id.tb_9, R.id.tb_10,
            R.id.tb2_10, R.id.ec_10, R.id.tb2_11, R.id.ec_11, R.id.tb_12, R.id.tb2_12, R.id.ec_12)
        val pictures = buttons.map { tap(it) }
        // toSet drops equal pictures, so a size of 14 means no two buttons rendered the same
        // picture.
        assertEquals(14, pictures.toSet().size)
        assertEquals(6, editor.auroraPreset)
    }

    @Test
    fun eachCategoryOpenerLabelsItsSlotsAndAppliesTheFirst() {
        // Each triple is an opener, the effectCategory it must set and its label prefix. For
        // example, tb_14 must set Gradient and label the slots GD1 to GD8.
        for ((opener, category, prefix) in listOf(Triple(R.id.ec_13, "FX", "FX"), Triple(R.id.ec_15, "Solid", "GS"),
            Triple(R.id.tb_14, "Gradient", "GD"), Triple(R.id.tb_15, "SmartPro", "HP"), Triple(R.id.tb_16, "TV", "TV"),
            Triple(R.id.tb2_14, "Smart", "HL"), Triple(R.id.tb2_15, "GradientPro", "GP"), Triple(R.id.tb2_16, "Aurora", "AU"))) {
            tap(opener)
            assertEquals(category, editor.effectCategory)
            assertEquals((1..8).map { "$prefix$it" }, editor.effectLabels.map { it!!.text.toString() })
            assertEquals(View.VISIBLE, editor.hsv_fx_custom.visibility)
            // Opening a category must select slot 1 and apply a real effect, so effectName must
            // not be left at "0".
            assertTrue(category, editor.b_fxCS1.isSelected && editor.effectName != "0")
        }
    }

    @Test
    fun gradientProStepsOnARepeatTapOfTheSameSlot() {
        tap(R.id.tb2_15) // slot 1 on "F1": variant 0, palette O7
        assertEquals("O7" to 0, editor.paletteName to editor.effectVariant)
        tap(R.id.b_fxCS1) // the same slot again: steps
        assertEquals("O7" to 1, editor.paletteName to editor.effectVariant)
        tap(R.id.b_fxCS2) // another slot: restarts
        assertEquals("L1" to 0, editor.paletteName to editor.effectVariant)
        tap(R.id.b_fxCS2)
        assertEquals("L1" to 1, editor.paletteName to editor.effectVariant)
        // Two taps of slot 3 end at variant 1, as for slots 1 and 2: the first tap of a new slot
        // restarts at 0 and the second steps it.
        tap(R.id.b_fxCS3)
        tap(R.id.b_fxCS3)
        assertEquals("M3" to 1, editor.paletteName to editor.effectVariant)
    }

    @Test
    fun packsShowLoadingUntilPreparedThenApplyOrDismiss() {
        // Before any aurora content has been prepared, each pack button only shows the loading
        // toast.
        for (pack in listOf(R.id.ec_23, R.id.tb_24, R.id.tb2_23)) {
            tap(pack)
            assertEquals(editor.getString(R.string.loading), ShadowToast.getTextOfLatestToast())
        }
        val aurora = tap(R.id.ec_10) // an aurora background prepares the aurora content
        // with no palette chosen, then with a palette group open, then with an aurora effect on
        for ((pack, opener) in listOf(R.id.ec_23 to null, R.id.tb_24 to R.id.tb2_26, R.id.tb2_23 to R.id.tb2_16)) {
            // presetName is cleared so that each round starts with no palette preset chosen.
            editor.presetName = ""
            opener?.let { tap(it) }
            if (opener == R.id.tb2_16) tap(R.id.b_fxCS1)
            val before = answer(pack, AlertDialog.BUTTON_NEGATIVE)
            // With nothing else chosen, declining the pack must leave the aurora picture as it
            // was.
            if (opener == null) assertEquals(aurora, before)
            val after = answer(pack, AlertDialog.BUTTON_POSITIVE)
            // Accepting must change more than half of the pixels compared with the declined
            // render.
            assertTrue(before.indices.count { before[it] != after[it] } > before.size / 2)
        }
    }

    /** Answers the pack dialog that [id] opens with [button], and returns the picture rendered after it. */
    private fun answer(id: Int, button: Int): List<Int> {
        tap(id)
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        // A RenderTask is run directly after the dialog answer. The executor override set in
        // openEditor runs it inline, and idle then delivers its result before the pixels are read.
        editor.RenderTask().execute()
        EditorTestSupport.idle()
        return pixelsOf(editor.mainBitmap!!).toList()
    }
}
