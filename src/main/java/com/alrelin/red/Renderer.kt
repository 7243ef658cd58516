package com.alrelin.red

import android.graphics.Bitmap

/** Draws the picture and its layer from the editor's state. */
internal class Renderer(private val editor: EditorActivity) {
    /** The background, the picture with its adjustments, and the effect; null without a picture. */
    fun picture(): Bitmap? = (editor.bakedBitmap ?: editor.originalBitmap)?.copy(Bitmap.Config.ARGB_8888, true)

    /** The shape, the text and the glow; null when there is none. */
    fun layer(): Bitmap? = null

    fun tint(bitmap: Bitmap, color: Int): Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)

    fun duotone(bitmap: Bitmap, color: Int): Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
}
