/*
 * Tests palette presets, pro locking, colour bars and colour resets in the editor. Group buttons
 * switch the shape group, whose preset colours come from arrays such as inShapeIcons and
 * modeButtonColors. A preset tap copies those colours into selectedPresetColors, the colour button
 * background and the render. Colour bars write through seek bars into currentColor, shapeColor or
 * backgroundColor, depending on the target chosen. A stop-tracking event on a bar redraws the
 * layer.
 */
package com.alrelin.red

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.SeekBar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaletteTest {
    private val editor = EditorTestSupport.openEditor()

    /**
     * Bitmap.copy returns a separate immutable bitmap, so later renders cannot alter it before it
     * is compared with sameAs.
     */
    private fun picture(): Bitmap = editor.mainBitmap!!.copy(Bitmap.Config.ARGB_8888, false)

    @Test
    fun presetsOfTwoGroupsRenderTheirOwnColours() {
        val plain = picture()
        editor.tap(R.id.tb2_26) // IN
        // Opening the IN group paints the third shape button with the IN colours at index 2, the
        // colours of preset 3.
        assertArrayEquals(editor.inShapeIcons[2], (editor.shapeButtons[2]!!.background as GradientDrawable).colors)
        editor.tap(R.id.b_palette3)
        assertEquals("IN3", editor.presetName)
        // Preset 3 of IN must reach both selectedPresetColors and the colour button background,
        // and change the render.
        assertArrayEquals(editor.inShapeIcons[2], editor.selectedPresetColors)
        assertArrayEquals(editor.inShapeIcons[2], (editor.ib_color.background as GradientDrawable).colors)
        val first = picture()
        assertFalse(plain.sameAs(first))
        editor.tap(R.id.et_0) // SW
        editor.tap(R.id.b_palette3)
        // SW preset 3 takes its colours from modeButtonColors, not from the IN table, and renders
        // a different picture.
        assertArrayEquals(editor.modeButtonColors[2], editor.selectedPresetColors)
        assertFalse(first.sameAs(picture()))
        editor.view<View>(R.id.tb2_1).performClick() // a render runs
        // This palette tap is made while the render is pending and before any idle. presetName
        // staying SW3 shows that the tap is not applied.
        editor.view<View>(R.id.b_palette5).performClick()
        assertEquals("SW3", editor.presetName)
    }

    @Test
    fun proGroupsSetTheProLock() {
        // Free groups leave proLocked false even after all five have been tapped in a row.
        for (free in listOf(R.id.et_0, R.id.ec_26, R.id.tb_26, R.id.tb2_25, R.id.tb2_26)) editor.tap(free)
        assertFalse(editor.proLocked)
        for (pro in listOf(R.id.ec_27, R.id.ec_else, R.id.tb_27, R.id.tb_28, R.id.tb_else, R.id.tb2_27, R.id.tb2_28, R.id.tb2_else)) {
            // proLocked is reset before each pro group, so each group must set it on its own. The
            // message names the shapeGroup that failed.
            editor.proLocked = false
            editor.tap(pro)
            assertTrue(editor.shapeGroup, editor.proLocked)
        }
    }

    @Test
    fun colourBarsEditTheirTargetColour() {
        editor.tap(R.id.etb_9) // a star in the main colour
        editor.currentColor = Color.rgb(10, 20, 30)
        // tc_0 targets the main colour, shown as colorTarget "11", and loads the three channels of
        // currentColor into the bars.
        editor.tap(R.id.tc_0)
        assertEquals("11", editor.colorTarget)
        assertEquals(listOf(10, 20, 30), listOf(editor.s_color_red.progress, editor.s_color_green.progress, editor.s_color_blue.progress))
        val before = editor.layerBitmap!!.copy(Bitmap.Config.ARGB_8888, false)
        // Setting progress updates the label and currentColor at once.
        editor.s_color_red.progress = 200
        assertEquals("200", editor.tv_color_red.text.toString())
        assertEquals(Color.rgb(200, 20, 30), editor.currentColor)
        // The layer is redrawn only on onStopTrackingTouch. Setting progress is not a drag, so the
        // event is fired by hand.
        shadowOf(editor.s_color_red).onSeekBarChangeListener.onStopTrackingTouch(editor.s_color_red)
        EditorTestSupport.idle()
        assertFalse(before.sameAs(editor.layerBitmap))
        editor.shapeColor = Color.BLUE
        editor.tap(R.id.et_1)
        // After et_1 switches the target to the shape colour, green 100 on blue (0,0,255) gives
        // (0,100,255): only the moved channel changes.
        editor.s_color_green.progress = 100
        assertEquals(Color.rgb(0, 100, 255), editor.shapeColor)
        editor.tap(R.id.ec_22)
        assertEquals(Color.rgb(128, 128, 128), editor.backgroundColor)
        // tb_20 opens the frame bar, and the toast names the background colour as its target.
        editor.tap(R.id.tb_20)
        assertEquals(View.VISIBLE, editor.ll_frameBar.visibility)
        assertEquals(editor.getString(R.string.bg_color), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun colourResetsAndInverseOptions() {
        editor.tap(R.id.tb_6) // white text
        editor.effectName = "gradient"; editor.effectCategory = "Smart"
        // tb_25 resets the colours: the palette goes back to F1, the accent to red and the effect
        // colour to white. The Smart gradient set above is cleared to "0", while the white text
        // shape stays solid_text.
        editor.tap(R.id.tb_25)
        assertEquals("F1", editor.paletteName)
        assertEquals(Color.RED, editor.accentColor)
        assertEquals(Color.WHITE, editor.effectColor)
        assertEquals("solid_text", editor.shapeName)
        assertEquals("0", editor.effectName)
        editor.layerBitmap = null
        editor.paletteName = "OR3"
        // With layerBitmap cleared, tapping ib_color also returns a non-default palette such as
        // OR3 to F1.
        editor.tap(R.id.ib_color)
        assertEquals("F1", editor.paletteName)
        val plain = picture()
        editor.tap(R.id.b_inverse1)
        assertEquals("invert", editor.inverseMode)
        val inverted = picture()
        // Pixel (1,1) serves as a sample point to show that inverting changed the picture.
        assertNotEquals(plain.getPixel(1, 1), inverted.getPixel(1, 1))
        // The second inverse option must give a picture different from the plain inversion.
        editor.tap(R.id.b_inverse2)
        assertFalse(inverted.sameAs(picture()))
    }
}
