package com.alrelin.red

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageButton

/**
 * An icon button that writes its content description under its icon (style Tool keeps the room below it), so a
 * placeholder icon still says what the button does. The word is white on every state of the button's background
 * and apart from the icon, so an icon's tint leaves it readable. The button widens to fit its word.
 */
class LabeledImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageButton(context, attrs) {
    private val wordPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        // Sized in sp, so the word follows the user's font scale as well as the screen density.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics)
    }

    /**
     * A null content description gives an empty word, which measures 0 wide and leaves the button
     * at the width ImageButton chose.
     */
    private val label get() = contentDescription?.toString().orEmpty()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val wide = wordPaint.measureText(label).toInt() + paddingLeft + paddingRight
        // maxOf keeps the button from shrinking below ImageButton's own measure. resolveSize caps
        // the word's width under an AT_MOST or EXACTLY spec, so a long word can still be clipped
        // there.
        setMeasuredDimension(maxOf(measuredWidth, resolveSize(wide, widthMeasureSpec)), measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centres the text height in the bottom padding. For example, height 100, paddingBottom 30
        // and textSize 20 give a baseline of 100 - 5 - descent. With paddingBottom below textSize,
        // the word runs up into the icon.
        canvas.drawText(label, width / 2f, height - (paddingBottom - wordPaint.textSize) / 2f - wordPaint.descent(), wordPaint)
    }
}
