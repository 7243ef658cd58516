/*
 * Tests the editor's text shapes, text dialogs, fonts, glyph font, grid, move modes and gesture
 * under Robolectric with native drawing. Each test drives the editor through tap. It then compares
 * snapshot copies of the layer bitmap, or reads editor fields, the latest toast or the latest
 * dialog. edit returns what a dialog showed before typing, so one call checks both the preloaded
 * text and the result.
 */
package com.alrelin.red

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
class TextTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts from a freshly opened
     * editor.
     */
    private val editor = EditorTestSupport.openEditor()

    /**
     * Copying gives a fixed snapshot that later drawing into layerBitmap cannot alter; the !!
     * fails the test when no layer exists yet.
     */
    private fun layer(): Bitmap = editor.layerBitmap!!.copy(Bitmap.Config.ARGB_8888, false)

    /** Opens a text dialog with [opener], types [text] and answers with [button]. */
    private fun edit(opener: Int, text: String, button: Int = AlertDialog.BUTTON_POSITIVE): String {
        editor.tap(opener)
        // Assumes tapping opener just showed an alert dialog whose view is a single EditText;
        // otherwise the cast below throws.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val input = shadowOf(dialog).view as EditText
        val preloaded = input.text.toString()
        input.setText(text)
        dialog.getButton(button).performClick()
        // Lets posted work from the button run before callers read editor state.
        EditorTestSupport.idle()
        return preloaded
    }

    @Test
    fun eachTextTypeDrawsItsText() {
        // Bitmap.sameAs(null) is false, so the first text type passes the distinctness check with
        // nothing before it.
        var previous: Bitmap? = null
        for (type in listOf(R.id.ec_4, R.id.ec_5, R.id.ec_6, R.id.tb_5, R.id.tb_6, R.id.tb_7, R.id.tb2_5, R.id.tb2_6)) {
            editor.tap(type)
            val drawn = layer()
            assertTrue(editor.shapeName, editor.shapeName.contains("text"))
            // A blank transparent bitmap of the same size: each type must put visible pixels on
            // the layer.
            assertFalse(editor.shapeName, drawn.sameAs(Bitmap.createBitmap(drawn.width, drawn.height, Bitmap.Config.ARGB_8888)))
            assertFalse(editor.shapeName, drawn.sameAs(previous))
            previous = drawn
        }
    }

    @Test
    fun textTypesDrawUntiltedAfterTheTiltedText3() {
        for (type in listOf(R.id.ec_4, R.id.ec_5, R.id.tb_6, R.id.tb2_6)) {
            editor.tap(type)
            val straight = layer()
            // Drawing the tilted type in between must not leave its tilt behind, so redrawing the
            // same type yields identical pixels.
            editor.tap(R.id.tb2_5)
            editor.tap(type)
            assertTrue(editor.shapeName, layer().sameAs(straight))
        }
    }

    @Test
    fun textDialogsEditTheTextAndTheLabel() {
        editor.tap(R.id.ec_4)
        val before = layer()
        // The dialog is preloaded with the current text.
        assertEquals(editor.textValue, edit(R.id.tb_3, "Hello"))
        assertEquals("Hello", editor.textValue)
        assertFalse(before.sameAs(layer()))
        edit(R.id.tb2_3, "")
        assertEquals("an empty text changes nothing", "Hello", editor.textValue)
        // Cancelling discards "Other", yet edit still returns the preloaded "Hello".
        assertEquals("Hello", edit(R.id.ec_3, "Other", AlertDialog.BUTTON_NEGATIVE))
        assertEquals("Hello", editor.textValue)
        assertFalse(editor.inputDialogOpen)
        editor.tap(R.id.tb_7) // notification text
        assertEquals("Notification", edit(R.id.ib_i_edit_text2, "Ping"))
        assertEquals("Ping", editor.notificationLabel)
    }

    @Test
    fun fontsAndGlyphFonts() {
        editor.tap(R.id.ec_4)
        val bold = layer()
        editor.tap(R.id.b_font1)
        assertSame(editor.view<Button>(R.id.b_font1).typeface, editor.textTypeface)
        assertFalse(bold.sameAs(layer()))
        editor.tap(R.id.b_font5)
        assertTrue("a pro font marks the pro lock", editor.proLocked)
        editor.tap(R.id.b_font3)
        assertFalse("a free font clears it", editor.proLocked)
        assertEquals(Typeface.create("sans-serif", Typeface.BOLD), editor.textTypeface)
        editor.tap(R.id.b_glyphfont1)
        assertEquals("custom", editor.shapeName)
        // The glyph font replaces the labels with these nine glyphs and selects the first.
        assertEquals(listOf("1", "2", "5", "6", "7", "8", "&", "*", "$"), editor.labelViews.map { it!!.text.toString() })
        assertEquals("1", editor.currentLabel)
        assertNotNull("the first glyph is drawn", editor.layerBitmap)
    }

    @Test
    fun gridMoveAndGesture() {
        editor.tap(R.id.ec_1)
        assertTrue(editor.gridEnabled)
        // Turning the grid on also sets the text size to 200.
        assertEquals(200f, editor.textSize)
        editor.tap(R.id.ec_1)
        assertFalse(editor.gridEnabled)
        editor.tap(R.id.ib_text) // the text panel
        editor.textValue = "two\nlines"
        // With two-line text the grid stays off and a toast explains why.
        editor.tap(R.id.ec_1)
        assertFalse(editor.gridEnabled)
        assertEquals(editor.getString(R.string.grid_toast), ShadowToast.getTextOfLatestToast())
        // Each tap of ib_move advances the mode 1, 2, 3, then wraps to 0; the toast text is
        // indexed by the mode.
        for (expected in listOf(1, 2, 3, 0)) {
            editor.tap(R.id.ib_move)
            assertEquals(expected, editor.moveMode)
            assertEquals(editor.getString(listOf(R.string.move0, R.string.move1, R.string.move2, R.string.move3)[expected]), ShadowToast.getTextOfLatestToast())
        }
        editor.tap(R.id.ec_14)
        assertEquals(View.VISIBLE, editor.ll_leftBar.visibility)
        editor.tap(R.id.ec_14)
        assertEquals(View.GONE, editor.ll_leftBar.visibility)
        editor.tap(R.id.ib_gest)
        assertEquals(editor.getString(R.string.gest_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        editor.tap(R.id.ec_4) // a text to move
        editor.moveMode = 1 // across only
        val t = android.os.SystemClock.uptimeMillis()
        // DOWN at (10, 20) and UP at (60, 70): in mode 1 only the horizontal part is recorded, so
        // gestureX grows while gestureY stays 0.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_UP to 60f)) {
            editor.cl_draw.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10f + x, 0))
        }
        EditorTestSupport.idle()
        assertTrue(editor.gestureX > 0)
        assertEquals(0, editor.gestureY)
        // A second tap on the gesture button resets the recorded offset.
        editor.tap(R.id.ib_gest)
        assertEquals(0, editor.gestureX)
    }
}
