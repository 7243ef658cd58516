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

    private fun tap(id: Int) {
        editor.view<View>(id).performClick()
        EditorTestSupport.idle()
    }

    private fun layer() = pixelsOf(editor.layerBitmap!!)

    @Test
    fun everyShapeButtonDrawsItsOwnFigure() {
        val buttons = listOf(R.id.ib_shape_frame, R.id.et_5, R.id.et_6, R.id.et_7, R.id.et_8, R.id.et_10, R.id.et_11,
            R.id.et_12, R.id.et_13, R.id.et_14, R.id.etb_4, R.id.etb_6, R.id.etb_7, R.id.etb_8, R.id.etb_9, R.id.etb_10,
            R.id.etb_11, R.id.etb_12, R.id.etb_13, R.id.etb_14, R.id.tc_3, R.id.tc_4, R.id.tc_5, R.id.tc_6, R.id.tc_7,
            R.id.tc_8, R.id.tc_9, R.id.tc_10, R.id.tc_12, R.id.tc_13)
        var previous = IntArray(0)
        val names = HashSet<String>()
        for (id in buttons) {
            tap(id)
            val layer = layer()
            assertTrue(editor.shapeName, layer.any { Color.alpha(it) > 0 })
            assertFalse(editor.shapeName, layer.contentEquals(previous))
            previous = layer
            names += editor.shapeName
        }
        assertEquals(30, names.size)
    }

    @Test
    fun countSliderChangesTheStar() {
        tap(R.id.etb_9)
        val eightPoints = layer()
        tap(R.id.et_17)
        editor.sb_value.progress = 2
        EditorTestSupport.idle()
        assertEquals(5, editor.shapeCount)
        assertFalse(layer().contentEquals(eightPoints))
    }
}
