package com.alrelin.red

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectsTest {
    private val editor = EditorTestSupport.openEditor()

    private fun tap(id: Int): List<Int> {
        editor.view<View>(id).performClick()
        EditorTestSupport.idle()
        return pixelsOf(editor.mainBitmap!!).toList()
    }

    @Test
    fun everySlotOfEveryCategoryChangesThePicture() {
        val plain = pixelsOf(editor.mainBitmap!!).toList()
        val openers = listOf(R.id.ec_13, R.id.ec_15, R.id.tb_14, R.id.tb_15, R.id.tb_16, R.id.tb2_14, R.id.tb2_15, R.id.tb2_16)
        val slots = listOf(R.id.b_fxCS1, R.id.b_fxCS2, R.id.b_fxCS3, R.id.b_fxCS4, R.id.b_fxCS5, R.id.b_fxCS6, R.id.b_fxCS7, R.id.b_fxCS8)
        for (opener in openers) {
            tap(opener)
            for (slot in slots) assertFalse("${editor.effectCategory} ${editor.effectName}", tap(slot) == plain)
        }
    }

    @Test
    fun aRepeatTapStepsTheVariant() {
        tap(R.id.tb_14)
        val first = tap(R.id.b_fxCS2)
        assertEquals("gradient2" to 4, editor.effectName to editor.effectVariant)
        assertFalse(tap(R.id.b_fxCS2) == first)
        assertEquals(5, editor.effectVariant)
    }

    @Test
    fun everyBackgroundAndAuroraPresetHasItsOwnPicture() {
        val buttons = listOf(R.id.ib_bg, R.id.ec_8, R.id.tb2_9, R.id.ec_9, R.id.tb_8, R.id.tb_9, R.id.tb_10,
            R.id.tb2_10, R.id.ec_10, R.id.tb2_11, R.id.ec_11, R.id.tb_12, R.id.tb2_12, R.id.ec_12)
        val pictures = buttons.map { tap(it) }
        assertEquals(14, pictures.toSet().size)
        assertEquals(6, editor.auroraPreset)
    }
}
