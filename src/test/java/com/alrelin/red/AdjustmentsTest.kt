package com.alrelin.red

import android.graphics.Color
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdjustmentsTest {
    private val editor = EditorTestSupport.openEditor()

    private fun tap(id: Int) {
        editor.view<View>(id).performClick()
        EditorTestSupport.idle()
    }

    /** Opens a slider, moves it and lets go. */
    private fun slide(opener: Int, progress: Int) {
        tap(opener)
        editor.sb_value.progress = progress
        shadowOf(editor.sb_value).onSeekBarChangeListener.onStopTrackingTouch(editor.sb_value)
        EditorTestSupport.idle()
    }

    /** The shown picture's left (red) side. */
    private fun left() = EditorTestSupport.shown(editor.iv_main).getPixel(5, 5)

    @Test
    fun brightnessAndContrastSliders() {
        slide(R.id.tb2_0, 150)
        assertEquals(Color.rgb(255, 50, 50), left())
        slide(R.id.tb2_0, 50)
        assertEquals(Color.rgb(205, 0, 0), left())
        slide(R.id.ec_0, 10)
        assertEquals(2f, editor.contrast)
        assertEquals(Color.rgb(255, 0, 0), left())
    }

    @Test
    fun invertAndMirrorToggle() {
        tap(R.id.tb_1)
        assertEquals(Color.CYAN, left())
        tap(R.id.tb_1)
        assertEquals(Color.RED, left())
        tap(R.id.tb2_2)
        assertEquals(Color.BLUE, left())
        tap(R.id.tb2_2)
        assertEquals(Color.RED, left())
    }

    @Test
    fun blackAndWhiteThenBlack() {
        tap(R.id.tb_22)
        val grey = left()
        assertTrue(Color.red(grey) in 70..82 && Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey))
        tap(R.id.ec_21)
        val black = editor.mainBitmap!!
        assertTrue((0 until black.width).all { black.getPixel(it, 15) == Color.BLACK })
    }
}
