/*
 * Drives the editor's picture adjustments and reads the result back from the displayed picture.
 * Brightness, contrast, invert, mirror, black and white, glow, tint, accent, clearing and effect
 * frames are covered. Each adjustment is applied by a tap or by a slider that is released.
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdjustmentsTest {
    private val editor = EditorTestSupport.openEditor()

    /** Opens a slider, moves it and lets go. */
    private fun slide(opener: Int, progress: Int) {
        editor.tap(opener)
        editor.sb_value.progress = progress
        // The setting is applied on release, so the test calls onStopTrackingTouch by hand and
        // then drains the pending work.
        shadowOf(editor.sb_value).onSeekBarChangeListener.onStopTrackingTouch(editor.sb_value)
        EditorTestSupport.idle()
    }

    /** The shown picture's left (red) side. */
    private fun left() = EditorTestSupport.shown(editor.iv_main).getPixel(5, 5)

    @Test
    fun brightnessAndContrastSliders() {
        slide(R.id.tb2_0, 150)
        // Progress 150 is brightness +50, so pure red 255,0,0 shows as 255,50,50, with red clamped
        // at 255.
        assertEquals(Color.rgb(255, 50, 50), left())
        slide(R.id.tb2_0, 50)
        // Progress 50 is brightness −50: red drops from 255 to 205, and green and blue stay
        // clamped at 0.
        assertEquals(Color.rgb(205, 0, 0), left())
        slide(R.id.ec_0, 10)
        // Progress 10 on the contrast slider gives contrast 2; with it, red is expected back at
        // 255 despite the −50 brightness.
        assertEquals(2f, editor.contrast)
        assertEquals(Color.rgb(255, 0, 0), left())
    }

    @Test
    fun invertAndMirrorToggle() {
        editor.tap(R.id.tb_1)
        // Inverting red 255,0,0 gives cyan, and a second tap restores the original red.
        assertEquals(Color.CYAN, left())
        editor.tap(R.id.tb_1)
        assertEquals(Color.RED, left())
        editor.tap(R.id.tb2_2)
        // Blue at the left means mirroring brought the picture's other side there; a second mirror
        // restores red.
        assertEquals(Color.BLUE, left())
        editor.tap(R.id.tb2_2)
        assertEquals(Color.RED, left())
    }

    @Test
    fun blackAndWhiteThenBlack() {
        editor.tap(R.id.tb_22)
        val grey = left()
        // Grey is checked by equal channels, with red's share landing between 70 and 82.
        assertTrue(Color.red(grey) in 70..82 && Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey))
        editor.tap(R.id.ec_21)
        val black = editor.mainBitmap!!
        // Every pixel along row 15 must be black across the whole width.
        assertTrue((0 until black.width).all { black.getPixel(it, 15) == Color.BLACK })
    }

    @Test
    fun glowControlSlidesAndResets() {
        editor.tap(R.id.etb_9) // a star to glow
        val plain = pixelsOf(editor.layerBitmap!!)
        slide(R.id.ib_glow, 80)
        assertEquals(editor.getString(R.string.glow_control), ShadowToast.getTextOfLatestToast())
        // The glow slider runs from 0 to 100, and progress 80 gives a glow level of 80 unchanged.
        assertEquals(100, editor.sb_value.max)
        assertEquals(80f, editor.glowLevel)
        assertFalse(pixelsOf(editor.layerBitmap!!).contentEquals(plain))
        editor.tap(R.id.ib_i_glowmode)
        // The glow reset icon restores level 75.
        assertEquals(75f, editor.glowLevel)
    }

    @Test
    fun pictureOperationsStartFromTheOriginalEachTime() {
        slide(R.id.tb2_0, 150)
        // ec_20 is expected to restore the original red after the brightness change.
        editor.tap(R.id.ec_20)
        assertEquals(Color.RED, left())
        editor.currentColor = Color.rgb(255, 128, 0)
        editor.tap(R.id.tb_21)
        val tinted = left()
        assertEquals(Color.rgb(255, 0, 0), tinted)
        // With orange as the current colour, the tint keeps the red side at 255,0,0 and turns the
        // pixel at x 35 black.
        assertEquals(Color.rgb(0, 0, 0), EditorTestSupport.shown(editor.iv_main).getPixel(35, 5))
        editor.tap(R.id.tb_21)
        // A second tint gives the same pixel, so the tint is computed from the original picture
        // and does not compound.
        assertEquals(tinted, left())
        editor.tap(R.id.tb2_21)
        val accent = pixelsOf(editor.mainBitmap!!)
        editor.tap(R.id.tb2_21)
        // The accent applied twice must give an identical picture for the same reason.
        assertTrue(pixelsOf(editor.mainBitmap!!).contentEquals(accent))
    }

    @Test
    fun clearingTheTextAndTheEffectAndSteppingTheFrame() {
        val plain = pixelsOf(editor.mainBitmap!!)
        editor.tap(R.id.ec_4)
        editor.tap(R.id.tb2_4)
        // ec_4 followed by tb2_4 must leave no layer at all.
        assertEquals(null, editor.layerBitmap)
        editor.tap(R.id.ec_13)
        editor.tap(R.id.tb2_13)
        // Clearing the effect must give back the untouched picture pixel for pixel.
        assertTrue(pixelsOf(editor.mainBitmap!!).contentEquals(plain))
        val frames = List(5) { editor.tap(R.id.tb_2); editor.effectFrame to pixelsOf(editor.mainBitmap!!).toList() }
        // Five taps step through the frames 1, 2, 3, 0, 1, so there are four frames and the count
        // wraps after 3.
        assertEquals(listOf(1, 2, 3, 0, 1), frames.map { it.first })
        // The first four frames must each give a different picture.
        assertEquals(4, frames.take(4).map { it.second }.toSet().size)
    }
}
