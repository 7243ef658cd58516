/*
 * Covers drawing on the layer with brush and eraser, the brush sliders' preview, the yes/no
 * dialogs that remove, bake or reset layers, and saving. Saving must be refused while the layer is
 * empty or a pack or pro lock applies. Once allowed, it writes one PNG of the composed picture and
 * raises a save count that a newly opened editor still reads.
 */
package com.alrelin.red

import android.app.AlertDialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawAndSaveTest {
    private val editor = EditorTestSupport.openEditor()

    /** A horizontal stroke across the middle of the drawing surface. */
    private fun stroke() {
        val v = editor.draw_v
        val t = SystemClock.uptimeMillis()
        // Down at 10% of the width, a move to 50% and up at 90%, all at mid height, so the stroke
        // crosses the centre of the view.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0.1f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.9f)) {
            // Every event shares one timestamp and meta state 0; only the action and the x
            // position change.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.width * x, v.height / 2f, 0))
        }
    }

    private fun answer(button: Int) {
        // Clicks the given button of the most recent dialog and drains the resulting work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        EditorTestSupport.idle()
    }

    @Test
    fun strokesPaintTheLayerAndTheEraserClearsIt() {
        editor.tap(R.id.ec_7)
        // Entering draw mode must attach the drawing view to cl_draw.
        assertSame(editor.cl_draw, editor.draw_v.parent)
        editor.tap(R.id.ib_brush_effect)
        editor.brushColor = Color.GREEN
        editor.brushStroke = 3f
        stroke()
        val layer = editor.layerBitmap!!
        assertEquals(Color.GREEN, layer.getPixel(layer.width / 2, layer.height / 2))
        // A pixel two columns left of centre on row 1 is off the 3px stroke and keeps its red.
        assertEquals(Color.RED, layer.getPixel(layer.width / 2 - 2, 1))
        editor.tap(R.id.ib_eraser)
        stroke()
        // The eraser stroke over the same path makes the centre transparent.
        assertEquals(Color.TRANSPARENT, editor.layerBitmap!!.getPixel(layer.width / 2, layer.height / 2))
        editor.tap(R.id.ib_i_clear_brush)
        // Clearing the brush work must bring back red at a quarter of the width, where both
        // strokes passed.
        assertEquals(Color.RED, editor.layerBitmap!!.getPixel(layer.width / 4, layer.height / 2))
        editor.tap(R.id.ib_i_cancel_brush)
        assertNull(editor.draw_v.parent)
        editor.tap(R.id.ec_7)
        // Cancelling detaches the drawing view; this second entry checks that it can be attached
        // again.
        assertSame("draw mode can be entered again", editor.cl_draw, editor.draw_v.parent)
    }

    @Test
    fun brushSlidersPreviewThenRestoreTheLayer() {
        editor.tap(R.id.ec_7)
        val layer = editor.layerBitmap
        editor.tap(R.id.tc_17)
        editor.sb_value.progress = 10
        // While the slider moves, the effect view shows a preview instead of the layer object
        // itself.
        assertNotSame(layer, EditorTestSupport.shown(editor.iv_effect))
        shadowOf(editor.sb_value).onSeekBarChangeListener.onStopTrackingTouch(editor.sb_value)
        // Releasing the slider must put back the very same layer object, not a copy.
        assertSame(layer, EditorTestSupport.shown(editor.iv_effect))
        editor.brushBlur = 30f
        editor.tap(R.id.ib_i_brush_blur)
        assertEquals(0f, editor.brushBlur)
        // The blur reset icon sets blur to 0 and also leaves the original layer shown.
        assertSame(layer, EditorTestSupport.shown(editor.iv_effect))
    }

    @Test
    fun layerDialogsActOnlyOnYes() {
        editor.tap(R.id.etb_9) // a star on the layer
        editor.tap(R.id.tc_else)
        // "No" on the tc_else dialog keeps the layer, and "Yes" removes it.
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertNotNull(editor.layerBitmap)
        editor.tap(R.id.tc_else)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertNull(editor.layerBitmap)
        editor.tap(R.id.etb_9)
        val star = editor.layerBitmap!!
        editor.tap(R.id.tb_11)
        answer(AlertDialog.BUTTON_POSITIVE) // new layer: the star joins the picture
        val baked = editor.bakedBitmap!!
        // The first column that is not transparent on the star's middle row, so the comparison is
        // made on a pixel the star covers.
        val x = (0 until star.width).first { star.getPixel(it, star.height / 2) != 0 }
        // After baking, that pixel must differ from the original picture, which shows that the
        // star became part of the baked picture.
        assertNotEquals(editor.originalBitmap!!.getPixel(x, star.height / 2), baked.getPixel(x, star.height / 2))
        editor.tap(R.id.tb_11)
        answer(AlertDialog.BUTTON_NEGATIVE) // clear layers
        // The negative button of the same dialog clears the layers, and with them the baked
        // picture.
        assertNull(editor.bakedBitmap)
        editor.tap(R.id.tb_8) // the eraser background
        editor.tap(R.id.etb_else)
        answer(AlertDialog.BUTTON_POSITIVE)
        // "Yes" on etb_else returns the background mode to the literal "standart".
        assertEquals("standart", editor.backgroundMode)
    }

    @Test
    fun saveRefusesLocksAndEmptyLayersThenWritesThePictureAndCounts() {
        val toast = { editor.tap(R.id.ec_24); ShadowToast.getTextOfLatestToast() }
        // The first attempt, with an empty layer, must be refused with the empty_layer message.
        assertEquals(editor.getString(R.string.empty_layer), toast())
        editor.tap(R.id.etb_9)
        editor.packLocked = true
        assertEquals(editor.getString(R.string.locked_pack), toast())
        editor.packLocked = false
        editor.tap(R.id.tb_15) // a pro category
        // With the pack unlocked, choosing a pro category gives the lockbypro refusal until
        // proLocked is cleared.
        assertEquals(editor.getString(R.string.lockbypro), toast())
        editor.proLocked = false
        assertEquals(editor.getString(R.string.saved), toast())
        assertEquals(1, editor.saveCount)
        // Exactly one file must be written to the app's external Pictures folder.
        val saved = editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        val png = saved.inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(editor.mainBitmap!!.width, png.width)
        val star = editor.layerBitmap!!
        // The first fully opaque column of the star, so the saved pixel there must equal the
        // star's and not the picture's.
        val x = (0 until star.width).first { Color.alpha(star.getPixel(it, star.height / 2)) == 255 }
        assertEquals("the star covers the picture", star.getPixel(x, star.height / 2), png.getPixel(x, star.height / 2))
        assertEquals("the picture shows elsewhere", editor.mainBitmap!!.getPixel(0, 0), png.getPixel(0, 0))
        // A newly opened editor reads a save count of 1, so the count outlives the editor
        // instance.
        assertEquals(1, EditorTestSupport.openEditor().saveCount)
    }
}
