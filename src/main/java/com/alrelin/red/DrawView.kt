package com.alrelin.red

import android.annotation.SuppressLint
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.View

/** The drawing surface of draw mode: finger strokes paint on the editor's layer with the brush, or erase it. */
@SuppressLint("ViewConstructor")
class DrawView(private val editor: EditorActivity) : View(editor) {
    /** True while the eraser is the tool. */
    var erasing = false

    /**
     * The view takes the whole size it is offered, whatever the measure mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When there is no layer, this makes one from a copy of the picture. It also keeps the
        // layer as it was before the strokes, so they can be cleared.
        editor.updateEffectBitmap()
        val layer = editor.layerBitmap ?: return false
        // from this view to the layer's pixels, through the layer view's fit
        val toLayer = Matrix()
        // The image matrix maps layer pixels into iv_effect's content area. Its inverse maps a
        // touch, once the padding is taken off, back to layer pixels.
        editor.iv_effect.imageMatrix.invert(toLayer)
        val point = floatArrayOf(event.x - editor.iv_effect.paddingLeft, event.y - editor.iv_effect.paddingTop)
        toLayer.mapPoints(point)
        val (x, y) = point
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> editor.brushPath = Path().apply { moveTo(x, y) }
            // A move or up with no path started returns false and draws nothing.
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> editor.brushPath?.lineTo(x, y) ?: return false
            else -> return false
        }
        val path = editor.brushPath ?: return false
        // A down only starts the path. Each later event draws the newest segment and then restarts
        // the path at its end, so no earlier segment is drawn twice.
        if (event.actionMasked != MotionEvent.ACTION_DOWN) {
            Canvas(layer).drawPath(path, brush())
            path.reset()
            path.moveTo(x, y)
            editor.iv_effect.setImageBitmap(layer)
            editor.iv_effect.invalidate()
        }
        return true
    }

    /** The brush: the colour, size and blur of the editor's brush, or a clearing one for the eraser. */
    private fun brush() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        // brushStroke is used as a radius: 40 gives a stroke 80 pixels wide.
        strokeWidth = editor.brushStroke * 2
        color = editor.brushColor
        if (editor.brushBlur > 0) maskFilter = BlurMaskFilter(editor.brushBlur, BlurMaskFilter.Blur.NORMAL)
        // With CLEAR the touched pixels become transparent, whatever the colour and blur.
        if (erasing) xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
}
