package com.alrelin.red

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import java.util.Random
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Draws the picture and its layer from the editor's state, with Canvas and Paint and plain pixel loops.
 *
 * The picture is (1) the background, (2) the picked image with its adjustments, (3) the effect.
 * Backgrounds: every mode but "standart" makes a full-size background, and the adjusted image is laid over it
 * through a mask: the image fades out toward the canvas edges over a margin that grows with backgroundSoftness
 * (so the background frames the picture), and its opacity drops by backgroundStrength / 2 percent (so a strong
 * background, such as the aurora's 100, shows through the whole picture at half strength).
 *
 * Sizes of shapes and text are design units on a 1000-wide canvas: they are scaled by mWidth / 1000.
 */
internal class Renderer(private val editor: EditorActivity) {
    /**
     * Width and height are read once, so a renderer serves one canvas size; after mWidth or
     * mHeight change, a new Renderer is needed.
     */
    private val w = editor.mWidth
    private val h = editor.mHeight
    /**
     * Design units to pixels: mWidth 1080 gives s = 1.08, so a textSize of 100 draws at 108 px.
     */
    private val s = w / 1000f
    private val minSide get() = min(w, h)

    /** The background, the picture with its adjustments, and the effect; null without a picture. */
    fun picture(): Bitmap? {
        // A baked bitmap wins over the original one.
        val base = editor.bakedBitmap ?: editor.originalBitmap ?: return null
        // Bitmap.createBitmap throws on a zero or negative size, so such a canvas yields null
        // instead.
        if (w <= 0 || h <= 0) return null
        // adjusted() always returns w x h, which is the size pixels() reads.
        val image = pixels(adjusted(base))
        val composed = background(image)?.let { compose(it, image) } ?: image
        // The order is fixed: preset colouring, then the effect, then the frame, so the border is
        // never blurred or shifted.
        return bitmap(frame(effect(preset(composed))))
    }

    /** The shape, the text and the glow; null when there is none. */
    fun layer(): Bitmap? {
        val name = editor.shapeName
        // A shapeName of "0" means no layer.
        if (name == "0" || w <= 0 || h <= 0) return null
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // The mirror is set before the translate, so gestureX is applied in mirrored coordinates
        // and moves with the drawing.
        if (editor.mirrored) canvas.scale(-1f, 1f, w / 2f, 0f)
        canvas.translate(editor.gestureX.toFloat(), editor.gestureY.toFloat())
        when {
            name.contains("text") -> text(canvas, name)
            // "custom" goes through text() as well, because the custom glyph is drawn as a label.
            name == "custom" -> text(canvas, name)
            else -> {
                shape(canvas, name, shapePaint())
                // invertShape reads the figure just drawn into `out`, so it must run after
                // shape(). It uses its own Canvas, so neither the mirror nor the translate applies
                // to its fill.
                if (editor.inverted) invertShape(out)
            }
        }
        // glow_text always glows at least at level 70, even when glowLevel is lower.
        val level = if (name == "glow_text") max(editor.glowLevel, 70f) else editor.glowLevel
        return if (level > 0f) glow(out, level) else out
    }

    /** A copy of [bitmap] multiplied by [color]. */
    fun tint(bitmap: Bitmap, color: Int): Bitmap = mapped(bitmap) { c ->
        Color.argb(Color.alpha(c), Color.red(c) * Color.red(color) / 255, Color.green(c) * Color.green(color) / 255,
            Color.blue(c) * Color.blue(color) / 255)
    }

    /** The picture's luminance mapped from black to [color]. */
    fun duotone(bitmap: Bitmap, color: Int): Bitmap = mapped(bitmap) { c -> withAlpha(scale(color, lum(c)), Color.alpha(c)) }

    // ---- (2) the image and its adjustments

    /** The image at w x h: brightness, then contrast around mid grey, then the inversions; mirrored if asked. */
    private fun adjusted(base: Bitmap): Bitmap {
        // The result is k * (c + brightness - 128) + 128. Brightness 128 is neutral, and contrast
        // pivots around 128 after the shift. For example, k 1.5, brightness 148 and c 100 give
        // 308, clamped to 255.
        val k = editor.contrast
        val t = k * (editor.brightness - 128f) + 128f
        val matrix = ColorMatrix(floatArrayOf(k, 0f, 0f, 0f, t, 0f, k, 0f, 0f, t, 0f, 0f, k, 0f, t, 0f, 0f, 0f, 1f, 0f))
        // A channel c becomes 255 - c. postConcat applies this after brightness and contrast.
        fun invert(vararg channels: Int) = ColorMatrix().apply { for (i in channels) { array[i * 5 + i] = -1f; array[i * 5 + 4] = 255f } }
        // "inverted" together with inverseMode "invert" applies two full inversions, which cancel
        // each other out.
        if (editor.inverted) matrix.postConcat(invert(0, 1, 2))
        when (editor.inverseMode) {
            "invert" -> matrix.postConcat(invert(0, 1, 2))
            "red" -> matrix.postConcat(invert(0))
            "green" -> matrix.postConcat(invert(1))
            "blue" -> matrix.postConcat(invert(2))
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        if (editor.mirrored) canvas.scale(-1f, 1f, w / 2f, 0f)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { colorFilter = ColorMatrixColorFilter(matrix) }
        // The destination Rect stretches the base to w x h without keeping its aspect ratio.
        canvas.drawBitmap(base, null, Rect(0, 0, w, h), paint)
        return out
    }

    // ---- (1) backgrounds

    private fun background(image: IntArray): IntArray? = when (editor.backgroundMode) {
        "pixel" -> mosaic(image, max(3, minSide / 12)).map { scale(it, 0.75f) }.toIntArray()
        "white" -> IntArray(w * h) { Color.WHITE }
        "solid" -> IntArray(w * h) { editor.backgroundColor or 0xFF000000.toInt() }
        "eraser" -> {
            // Checker cells are an eighth of the short side, at least 2 px. Without
            // customBackground the eraser background is fully transparent.
            val cell = max(2, minSide / 8)
            IntArray(w * h) { i ->
                when {
                    !editor.customBackground -> Color.TRANSPARENT
                    (i % w / cell + i / w / cell) % 2 == 0 -> Color.WHITE
                    else -> Color.LTGRAY
                }
            }
        }
        "blur" -> boxBlur(image, max(2, minSide / 6)).map { scale(it, 0.5f) }.toIntArray()
        "glow" -> boxBlur(image, max(2, minSide / 6)).map { screen(it, lerp(it, Color.WHITE, 0.5f)) }.toIntArray()
        "aurora" -> aurora(editor.palette(AURORA_GROUPS[editor.auroraPreset.mod(7)])[editor.auroraPreset.mod(9)],
            editor.auroraPreset, editor.backgroundSoftness)
        else -> null
    }

    /** The image over the background: faded toward the edges and by backgroundStrength (see the class comment). */
    private fun compose(back: IntArray, image: IntArray): IntArray {
        // The fade width grows with softness. With minSide 1000 and softness 100 it is 1000 *
        // (0.15 + 0.25) = 400 px, and it is never below 1 to avoid dividing by 0.
        val margin = max(1f, minSide * (0.15f + editor.backgroundSoftness / 400f))
        // Strength is clamped to 0..100, so the image keeps between 100% and 50% of its opacity.
        val opacity = 1f - editor.backgroundStrength.coerceIn(0f, 100f) / 200f
        return IntArray(w * h) { i ->
            val x = i % w; val y = i / w
            // The distance to the nearest edge is measured from the pixel centre. An edge pixel
            // gets about 0, so it shows the background only.
            val edge = (min(min(x, w - 1 - x), min(y, h - 1 - y)) + 0.5f) / margin
            lerp(back[i], image[i], smooth(edge) * opacity)
        }
    }

    // ---- (3) effects

    /** A palette preset tapped in an open group colours the picture when no effect is chosen; a loaded pack always. */
    private fun preset(p: IntArray): IntArray =
        if (editor.presetName != PACK_PRESET && (editor.presetName.isEmpty() || editor.shapeGroup == "0" || editor.effectName != "0")) p
        else gradientMap(p, editor.selectedPresetColors, false) { _, _, l -> l }

    private fun effect(p: IntArray): IntArray {
        val name = editor.effectName
        val v = editor.effectVariant
        // Shift distance: w 1080 gives 54 px, and it is never below 2.
        val d = max(2, w / 20)
        return when (name) {
            "noise" -> noise(p, v)
            "shift" -> shift(p, DIRECTIONS[v.mod(4)], d, false)
            "shift2" -> shift(p, DIAGONALS[v.mod(4)], d, true)
            "bloom" -> bloom(p)
            "blur" -> boxBlur(p, max(2, minSide / 15))
            "pixel" -> mosaic(p, max(3, (editor.effectSize * s / 8).toInt()))
            "grid" -> grid(p)
            "zoom" -> zoom(p)
            "tv", "tv2", "wave", "wave2", "tvAu", "tv2Au", "waveAu", "wave2Au" -> {
                // removeSuffix maps each "Au" name onto its plain effect; the else branch covers
                // wave2 and wave2Au.
                val out = when (name.removeSuffix("Au")) {
                    "tv" -> scanLines(p, v == 1)
                    "tv2" -> scanLines(noise(shift(p, intArrayOf(1, 0), d, true), 3), v == 1)
                    "wave" -> wave(p, v, false)
                    else -> wave(p, v, true)
                }
                if (name.endsWith("Au")) overlay(out, aurora(auroraColors(), v, 40f)) else out
            }
            "gradient", "gradient2", "mirror", "mirror2", "radial", "radial2", "aurora1" -> solidOrGradient(p, name, v)
            "1", "2", "3", "4", "5", "6", "7", "8" ->
                gradientMap(p, editor.paletteColors(editor.paletteName), false) { x, y, l -> frac(mapping(name.toInt() - 1, x, y, l) + v / 8f) }
            "auroraRS" -> overlay(p, aurora(auroraColors(), 0, 50f))
            "auroraTV" -> scanLines(overlay(p, aurora(auroraColors(), 1, 50f)), v == 1)
            "auroraWave" -> overlay(wave(p, v, false), aurora(auroraColors(), 2, 50f))
            "auroraC1", "auroraC2", "auroraC3", "auroraC4", "auroraC5" -> {
                // Char minus Char gives 1..5. Those select aurora kinds 3..7 with softness
                // 20..100.
                val k = name.last() - '0'
                val sky = aurora(auroraColors(), k + 2, 20f * k)
                // The picture is halved and the aurora added on top, with each channel clamped at
                // 255.
                IntArray(p.size) { i -> add(scale(p[i], 0.5f), sky[i]) }
            }
            else -> p
        }
    }

    /** The Solid and Gradient families: gradient maps through the chosen colours (stepped for "Solid"). */
    private fun solidOrGradient(p: IntArray, name: String, v: Int): IntArray {
        // Preset colours replace the palette only inside the Solid and Gradient categories.
        val colors = if (editor.presetName.isNotEmpty() && editor.effectCategory in listOf("Solid", "Gradient"))
            editor.selectedPresetColors else editor.paletteColors(editor.paletteName)
        val stepped = editor.effectCategory == "Solid"
        val cx = w / 2f + editor.shiftX * s; val cy = h / 2f + editor.shiftY * s
        // The ring period is half of effectSize in pixels, at least 4, so hypot / period stays
        // finite.
        val period = max(4f, editor.effectSize * s / 2f)
        return when (name) {
            "gradient" -> gradientMap(p, colors, stepped) { x, y, l -> mapping(v, x, y, l) }
            // A gradient map laid over the picture at effectSize / 1000 (500 by default: half and half).
            "gradient2" -> blend(p, gradientMap(p, colors, stepped) { x, y, l -> mapping(v, x, y, l) }, editor.effectSize / 1000f)
            // The left half reflected onto the right, then mapped.
            "mirror" -> gradientMap(remap(p) { x, y -> min(x, w - 1 - x) to y }, colors, stepped) { x, y, l -> mapping(v, x, y, l) }
            // The right half reflected onto the left and the bottom onto the top, then mapped.
            "mirror2" -> gradientMap(remap(p) { x, y -> max(x, w - 1 - x) to max(y, h - 1 - y) }, colors, stepped) { x, y, l -> mapping(v, x, y, l) }
            // Rings around the centre (moved by shiftX/shiftY), mixed with the luminance.
            "radial" -> gradientMap(p, colors, stepped) { x, y, l -> 0.6f * frac(hypot(x - cx, y - cy) / period) + 0.4f * l }
            // A sweep around the centre, mixed with the luminance.
            "radial2" -> gradientMap(p, colors, stepped) { x, y, l -> 0.6f * ((atan2(y - cy, x - cx) / (2 * PI).toFloat()) + 0.5f) + 0.4f * l }
            else -> overlay(p, aurora(colors, 6 + v, 30f))
        }
    }

    /** The eight gradient-map mappings of luminance [l] at (x, y) to a palette position. */
    private fun mapping(index: Int, x: Int, y: Int, l: Float): Float = when (index.mod(8)) {
        // index.mod(8) is never negative, so any variant, including a negative one, picks a
        // mapping.
        0 -> l
        1 -> 1f - l
        2 -> frac(l * 2f)
        3 -> (l + x / w.toFloat()) / 2f
        4 -> (l + y / h.toFloat()) / 2f
        5 -> (l + (x + y) / (w + h).toFloat()) / 2f
        // Normalised by the half-diagonal, so the centre adds 0 and a corner adds 1.
        6 -> (l + hypot(x - w / 2f, y - h / 2f) / hypot(w / 2f, h / 2f)) / 2f
        else -> abs(l - 0.5f) * 2f
    }

    /**
     * `colors` must hold at least one entry.
     */
    private fun gradientMap(p: IntArray, colors: IntArray, stepped: Boolean, at: (Int, Int, Float) -> Float) =
        IntArray(p.size) { i ->
            val t = at(i % w, i / w, lum(p[i])).coerceIn(0f, 1f)
            // Stepped mode floors t * size and caps it at the last entry. With 4 colours, t 0.6
            // gives index 2 and t 1.0 gives index 3.
            withAlpha(if (stepped) colors[min(colors.size - 1, (t * colors.size).toInt())] else colorAt(colors, t), Color.alpha(p[i]))
        }

    /**
     * Anything in auroraData that is not an IntArray, including null, falls back to the palette.
     */
    private fun auroraColors(): IntArray = editor.auroraData as? IntArray ?: editor.paletteColors(editor.paletteName)

    /** Seeded colour noise of +-60 per channel. */
    private fun noise(p: IntArray, seed: Int): IntArray {
        // The seed is fixed per variant, so the same picture and variant give the same grain on
        // every render. The red, green, blue draw order is part of that pattern.
        val random = Random(1234L + seed)
        return IntArray(p.size) { i ->
            val c = p[i]
            Color.argb(Color.alpha(c), clamp(Color.red(c) + random.nextInt(121) - 60), clamp(Color.green(c) + random.nextInt(121) - 60),
                clamp(Color.blue(c) + random.nextInt(121) - 60))
        }
    }

    /** The red channel moved by [dir] x [d] pixels (and blue the other way when [both]); black comes in behind. */
    private fun shift(p: IntArray, dir: IntArray, d: Int, both: Boolean): IntArray {
        // `shift` 1 reads from x - dir * d, so the channel shows the picture moved by +dir * d.
        // Reads from outside the canvas give black, which adds 0 to that channel.
        fun channel(x: Int, y: Int, shift: Int): Int {
            val sx = x - dir[0] * d * shift; val sy = y - dir[1] * d * shift
            return if (sx in 0 until w && sy in 0 until h) p[sy * w + sx] else Color.BLACK
        }
        return IntArray(p.size) { i ->
            val x = i % w; val y = i / w
            // With `both`, blue is read with the opposite sign, so it moves the other way from
            // red.
            val blue = if (both) Color.blue(channel(x, y, -1)) else Color.blue(p[i])
            Color.argb(Color.alpha(p[i]), Color.red(channel(x, y, 1)), Color.green(p[i]), blue)
        }
    }

    /** A white glow: the blurred luminance added to every channel. */
    private fun bloom(p: IntArray): IntArray {
        // The luminance becomes white with alpha kept, is blurred over an eighth of the short
        // side, and is then added at 80%.
        val light = boxBlur(IntArray(p.size) { i -> scale(Color.WHITE, lum(p[i])) }, max(2, minSide / 8))
        return IntArray(p.size) { i -> add(p[i], scale(light[i], 0.8f)) }
    }

    /** Square tiles of the average colour, each with a darker bevel on its right and bottom edges. */
    private fun mosaic(p: IntArray, block: Int): IntArray {
        val out = IntArray(p.size)
        // Edge tiles are cut by the canvas, but each still holds at least one pixel, so n is never
        // 0.
        for (ty in 0 until h step block) for (tx in 0 until w step block) {
            var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
            for (y in ty until min(h, ty + block)) for (x in tx until min(w, tx + block)) {
                val c = p[y * w + x]; a += Color.alpha(c); r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++
            }
            val mean = Color.argb(a / n, r / n, g / n, b / n)
            for (y in ty until min(h, ty + block)) for (x in tx until min(w, tx + block)) {
                // The bevel is the last column and row of every tile, including clipped edge
                // tiles.
                val bevel = x == min(w, tx + block) - 1 || y == min(h, ty + block) - 1
                out[y * w + x] = if (bevel) withAlpha(scale(mean, 0.7f), a / n) else mean
            }
        }
        return out
    }

    /** Lines of effectColor every sixth of the short side, moved by shiftX/shiftY. */
    private fun grid(p: IntArray): IntArray {
        val step = max(3, minSide / 6)
        // shiftX and shiftY are design units and are scaled by s. .mod(step) keeps negative
        // offsets on the same grid.
        val ox = (editor.shiftX * s).toInt(); val oy = (editor.shiftY * s).toInt()
        return IntArray(p.size) { i ->
            val onLine = (i % w - ox).mod(step) == 0 || (i / w - oy).mod(step) == 0
            // lerp also moves alpha toward effectColor's alpha.
            if (onLine) lerp(p[i], editor.effectColor, 0.8f) else p[i]
        }
    }

    /** The picture at 80% in the middle of a darkened copy zoomed 1.6 times (centre moved by shiftX/shiftY). */
    private fun zoom(p: IntArray): IntArray {
        val cx = w / 2f + editor.shiftX * s; val cy = h / 2f + editor.shiftY * s
        return IntArray(p.size) { i ->
            val x = i % w; val y = i / w
            // Reading at distance / 0.8 places the whole picture within the central 80%. Pixels
            // outside it read at distance / 1.6 and are darkened to 45%.
            val ix = (cx + (x - cx) / 0.8f).toInt(); val iy = (cy + (y - cy) / 0.8f).toInt()
            if (ix in 0 until w && iy in 0 until h) p[iy * w + ix]
            else scale(p[sample(cx + (x - cx) / 1.6f, cy + (y - cy) / 1.6f)], 0.45f)
        }
    }

    /** Every third row (or column when [vertical]) darkened to 35%. */
    private fun scanLines(p: IntArray, vertical: Boolean) =
        IntArray(p.size) { i -> if ((if (vertical) i % w else i / w) % 3 == 0) scale(p[i], 0.35f) else p[i] }

    /** Rows moved sideways along a sine (variant 1: and columns moved along another); [split] moves red and blue apart. */
    private fun wave(p: IntArray, variant: Int, split: Boolean): IntArray {
        // Amplitude is a sixteenth of the width: 67.5 px at w 1080.
        val amp = max(2f, w / 16f)
        return IntArray(p.size) { i ->
            val x = i % w; val y = i / w
            // Rows go through two full sine periods over the height.
            val dx = amp * sin(y * 4 * PI.toFloat() / h)
            // In variant 1, columns go through three periods over the width.
            val dy = if (variant == 1) amp * cos(x * 6 * PI.toFloat() / w) else 0f
            val c = p[sample(x + dx, y + dy)]
            // In split mode, red is sampled at twice the offset and blue at the opposite offset.
            if (!split) c else Color.argb(Color.alpha(c), Color.red(p[sample(x + 2 * dx, y + dy)]), Color.green(c), Color.blue(p[sample(x - dx, y - dy)]))
        }
    }

    /** Aurora curtains in [colors] over black: wavy bands that glow upward; [kind] sets their count, waves and hues. */
    private fun aurora(colors: IntArray, kind: Int, softness: Float): IntArray {
        // kind % 3 gives 1 to 3 bands, and the frequency rises with kind.
        val bands = 1 + kind % 3
        val freq = 1.5f + kind * 0.9f
        // Softness widens the glow: softness 40 gives a spread of 0.08.
        val spread = 0.04f + softness / 1000f
        return IntArray(w * h) { i ->
            val u = (i % w) / w.toFloat(); val v = (i / w) / h.toFloat()
            var light = 0f
            for (b in 0 until bands) {
                // Band lines sit between 0.35 and 0.7 of the height and wobble by up to 0.12.
                val line = 0.35f + 0.35f * b / bands + 0.12f * sin(u * freq * 2 * PI.toFloat() + kind * 1.3f + b)
                val d = v - line
                // Light falls off four times more slowly above the line than below it. With spread
                // 0.08, a point 0.1 above gets exp(-0.3125) ≈ 0.73, and a point 0.1 below gets
                // exp(-1.25) ≈ 0.29.
                light += if (d < 0f) exp(d / (spread * 4f)) else exp(-d / spread)
            }
            scale(colorAt(colors, frac(u + kind * 0.15f)), min(1f, light))
        }
    }

    /** A border of effectColor, effectFrame (0..3) times a fortieth of the short side wide. */
    private fun frame(p: IntArray): IntArray {
        // With minSide 1000 and effectFrame 2, the border is 50 px. effectFrame 0 leaves the
        // picture unchanged.
        val width = editor.effectFrame * max(1, minSide / 40)
        if (width <= 0) return p
        return IntArray(p.size) { i ->
            val x = i % w; val y = i / w
            if (min(min(x, w - 1 - x), min(y, h - 1 - y)) < width) editor.effectColor else p[i]
        }
    }

    // ---- the layer: shapes

    /** The chosen colours: the tapped palette preset, or the main colour and the shape colour. */
    private fun shapePaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        val colors = if (editor.presetName.isNotEmpty()) editor.selectedPresetColors else intArrayOf(editor.currentColor, editor.shapeColor)
        // LinearGradient needs at least two colours, so a single distinct colour becomes a plain
        // paint colour. The preset colour list must not be empty.
        if (colors.distinct().size > 1) shader = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), colors, null, Shader.TileMode.CLAMP)
        else color = colors[0]
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** Draws shape [name] centred at (mWidth / 2 + offsetX, mHeight / 2 + offsetY). */
    private fun shape(c: Canvas, name: String, p: Paint) {
        // offsetX and offsetY are added as pixels, not scaled by s.
        val x0 = w / 2f + editor.offsetX; val y0 = h / 2f + editor.offsetY
        val sw = editor.strokeWidth * s
        val width = editor.shapeWidth * s; val height = editor.shapeHeight * s
        val n = editor.shapeCount; val len = editor.length * s; val gap = editor.interval * s
        // The truncated rotation serves as a step index for the stepped shapes.
        val rot = editor.rotation; val step = rot.toInt()
        // Lines run w + h beyond their centre, so they still cross the whole canvas after any
        // turn.
        val big = (w + h).toFloat()
        /** Filled when the stroke is 0, else outlined. */
        fun fillOrStroke() = p.apply { style = if (sw <= 0f) Paint.Style.FILL else Paint.Style.STROKE; strokeWidth = max(1f, sw) }
        /** Always outlined, [fallback] wide when the stroke is 0. */
        fun line(fallback: Float) = p.apply { style = Paint.Style.STROKE; strokeWidth = max(1f, if (sw > 0f) sw else fallback) }
        // The canvas turn is never undone inside shape(); the layer canvas is used once and then
        // dropped.
        fun turn(degrees: Float, x: Float = x0, y: Float = y0) = c.rotate(degrees, x, y)
        when (name) {
            // A rectangular frame of half-width H, as wide as the stroke (or W when 0), corners of radius.
            "frame" -> { turn(rot); line(width); c.drawRoundRect(RectF(x0 - height, y0 - height * h / w, x0 + height, y0 + height * h / w), editor.radius * s, editor.radius * s, p) }
            // count parallel lines across the canvas, interval apart, W / 2 thick; rotation steps their direction.
            "lines" -> {
                // centerX and centerY are pixels added to the shape centre.
                val cx = x0 + editor.centerX; val cy = y0 + editor.centerY
                turn(STEP_ANGLES[step.mod(4)], cx, cy); line(width / 2f)
                // Lines are centred on cy: count 3 with interval 20 gives offsets -20, 0 and 20. A
                // count of 0 draws none.
                for (i in 0 until n) { val y = cy + (i - (n - 1) / 2f) * gap; c.drawLine(cx - big, y, cx + big, y, p) }
            }
            // count concentric ellipses growing by length, turned by rotation.
            "e" -> { turn(rot); line(10 * s); for (i in 0 until n) { val rx = width / 2f + i * max(1f, len); c.drawOval(x0 - rx, y0 - rx * 0.6f, x0 + rx, y0 + rx * 0.6f, p) } }
            "heart" -> { turn(rot); fillOrStroke(); c.drawPath(heart(x0, y0, width), p) }
            "triangle" -> { fillOrStroke(); c.drawPath(polygon(x0, y0, width / 2f, 3, rot - 90f, null), p) }
            "square" -> { fillOrStroke(); c.drawPath(polygon(x0, y0, width / 2f * 1.414f, 4, rot - 45f, null), p) }
            "poly" -> { fillOrStroke(); c.drawPath(polygon(x0, y0, width / 2f, max(3, n), rot - 90f, null), p) }
            // count points; the inner radius is innerStar / 200 of the outer one.
            "star" -> { fillOrStroke(); c.drawPath(polygon(x0, y0, width / 2f, max(3, n), rot, width / 2f * editor.innerStar / 200f), p) }
            "ring" -> { line(width / 10f); c.drawCircle(x0, y0, width / 2f, p) }
            // W wide, W * length / 50 high, corners of radius.
            "rect" -> { turn(rot); fillOrStroke(); val rh = width * editor.length / 50f; c.drawRoundRect(RectF(x0 - width / 2, y0 - rh / 2, x0 + width / 2, y0 + rh / 2), editor.radius * s, editor.radius * s, p) }
            // Four nested rounded squares, a tunnel, with corners of length.
            "portal" -> {
                turn(rot); line(width / 20f)
                // Squares shrink to 1, 0.78, 0.56 and 0.34 of the half width, and their corners
                // shrink by 20% each time.
                for (i in 0 until 4) { val r = width / 2f * (1f - i * 0.22f); c.drawRoundRect(RectF(x0 - r, y0 - r, x0 + r, y0 + r), len * (1 - i * 0.2f), len * (1 - i * 0.2f), p) }
            }
            "line" -> { turn(rot); line(width / 30f); c.drawLine(x0 - width / 2, y0, x0 + width / 2, y0, p) }
            "oneline" -> { turn(STEP_ANGLES[step.mod(4)]); line(width / 12f); c.drawLine(x0 - big, y0, x0 + big, y0, p) }
            // Arms to the four diagonals; the digits 1..4 of segmentPattern say which are drawn.
            "x" -> {
                line(width / 12f)
                // A segmentPattern of 13 draws arms 1 and 3. Because y grows downward, arm 1
                // points down and right.
                for (k in 1..4) if (editor.segmentPattern.toString().contains('0' + k)) {
                    val a = (45f + 90f * (k - 1)) * PI.toFloat() / 180f
                    c.drawLine(x0, y0, x0 + cos(a) * width / 2f, y0 + sin(a) * width / 2f, p)
                }
            }
            // A band interval deep along the edge that the step picks: bottom, left, top, right.
            "level" -> {
                p.style = Paint.Style.FILL
                val band = max(1f, gap)
                c.drawRect(when (step.mod(4)) { 0 -> RectF(0f, h - band, w.toFloat(), h.toFloat()); 1 -> RectF(0f, 0f, band, h.toFloat())
                    2 -> RectF(0f, 0f, w.toFloat(), band); else -> RectF(w - band, 0f, w.toFloat(), h.toFloat()) }, p)
            }
            // Lines every W pixels over the whole canvas, stroke wide.
            "grid" -> {
                // Starting at x0.mod(cell) keeps a grid line through the shape centre, so moving
                // the centre slides the grid.
                line(1f); val cell = max(2f, width)
                var x = x0.mod(cell); while (x < w) { c.drawLine(x, 0f, x, h.toFloat(), p); x += cell }
                var y = y0.mod(cell); while (y < h) { c.drawLine(0f, y, w.toFloat(), y, p); y += cell }
            }
            // Dots of stroke / 2 radius in cells of W.
            "grid2" -> {
                // The dot radius is half of min(stroke, cell) and at least 0.75 px. Dots start
                // half a cell in and ignore the offset.
                p.style = Paint.Style.FILL; val cell = max(3f, width); val r = max(0.75f, min(sw, cell) / 2f)
                var y = cell / 2f; while (y < h) { var x = cell / 2f; while (x < w) { c.drawCircle(x, y, r, p); x += cell }; y += cell }
            }
            // Wobbly scan lines every interval; rotation 1 turns them upright.
            "wavetv" -> {
                // The semicolon ends the `if`, so line(1f) always runs. The loop spans -big..big
                // so the lines still cover the canvas when upright.
                if (step == 1) turn(90f, w / 2f, h / 2f); line(1f)
                val every = max(2f, gap); var y = -big
                while (y < big) { c.drawPath(sine(-big, big, y, every / 4f, max(4f, every * 3)), p); y += every }
            }
            "wave" -> { turn(STEP_ANGLES[step.mod(4)]); line(20 * s); c.drawPath(sine(x0 - big, x0 + big, y0, h / 4f, w / 2f), p) }
            // Two sines in opposite phase, crossing like a chain; rotation 1 turns them upright.
            "wavex" -> {
                // The semicolon ends the `if`. The second sine uses a negated amplitude, which
                // puts it in opposite phase.
                if (step == 1) turn(90f); line(1f); val period = max(4f, gap * 4)
                c.drawPath(sine(x0 - big, x0 + big, y0, h / 5f, period), p); c.drawPath(sine(x0 - big, x0 + big, y0, -h / 5f, period), p)
            }
            // A sharp zigzag across the canvas (interval 1: doubled); rotation steps its direction.
            "w" -> { turn(STEP_ANGLES[step.mod(4)]); line(1f); for (k in 0..min(1, editor.interval.toInt())) c.drawPath(zigzag(x0 - big, x0 + big, y0 + k * width / 4f, width / 10f, max(2f, len * 2)), p) }
            // A smooth wave across the canvas, W / 10 high and length long; rotation steps its direction.
            "w2" -> { turn(STEP_ANGLES[step.mod(4)]); line(1f); c.drawPath(sine(x0 - big, x0 + big, y0, width / 10f, max(4f, len * 4)), p) }
            // count wavy lines, interval apart, length high; rotation 1 turns them upright.
            "wl" -> {
                // The semicolon ends the `if`, so the style is set for both orientations.
                if (step == 1) turn(90f); line(1f)
                for (i in 0 until n) c.drawPath(sine(x0 - big, x0 + big, y0 + (i - (n - 1) / 2f) * max(2f, gap), max(1f, len), max(4f, width * 2)), p)
            }
            // Equalizer bars W wide and interval apart; the step anchors them at the bottom, the top, the middle or mirrored.
            "eq" -> {
                p.style = Paint.Style.FILL; val bar = max(1f, width); var x = 0f; var i = 0
                while (x < w) {
                    // The heights follow a fixed sine pattern, not a random one, and range from
                    // 20% to 80% of the canvas.
                    val bh = h * (0.2f + 0.6f * abs(sin(i * 1.7f + 0.5f)))
                    c.drawRect(when (step.mod(4)) { 0 -> RectF(x, h - bh, x + bar, h.toFloat()); 1 -> RectF(x, 0f, x + bar, bh)
                        // In step 3, the bar spans bh..h. With h 1000 and bh 300, step 0 covers
                        // 700..1000 and step 3 covers 300..1000.
                        2 -> RectF(x, (h - bh) / 2, x + bar, (h + bh) / 2); else -> RectF(x, h - (h - bh), x + bar, h.toFloat()) }, p)
                    x += bar + max(1f, gap); i++
                }
            }
            // count seeded streaks, 2 W long, slanted by the step (0..5); centerX/centerY move them (wrapping round).
            "rain" -> {
                // A fixed seed gives the same streaks on every render. Steps 0..5 slant them from
                // 60 to 120 degrees.
                line(1f); val random = Random(7L); val a = (60f + step * 12f) * PI.toFloat() / 180f
                // centerX and centerY shift the streaks in pixels, and .mod wraps them back onto
                // the canvas.
                repeat(n) { val x = (random.nextFloat() * w + editor.centerX).mod(w.toFloat()); val y = (random.nextFloat() * h + editor.centerY).mod(h.toFloat()); c.drawLine(x, y, x + cos(a) * width * 2, y + sin(a) * width * 2, p) }
            }
            // count seeded drops: a dot with a tail of length, slanted by rotation degrees.
            "rain2" -> {
                val random = Random(11L); val a = (90f + rot) * PI.toFloat() / 180f
                repeat(n) {
                    val x = random.nextFloat() * w; val y = random.nextFloat() * h
                    // The dot below switches the shared paint to FILL, so the stroke is set again
                    // for every tail.
                    line(1f); c.drawLine(x, y, x - cos(a) * max(1f, len * 3), y - sin(a) * max(1f, len * 3), p)
                    p.style = Paint.Style.FILL; c.drawCircle(x, y, max(0.75f, width / 8f), p)
                }
            }
            // count seeded dots of about W / 6, filled (or rings with a stroke).
            "particle" -> { fillOrStroke(); val random = Random(3L); repeat(n) { c.drawCircle(random.nextFloat() * w, random.nextFloat() * h, max(0.75f, width / 6f * (0.5f + random.nextFloat())), p) } }
            // Half the canvas: the step (0..7) turns the cut by 45 degrees around (centerX, centerY).
            "half" -> {
                // When either value is non-zero, centerX and centerY are absolute canvas
                // coordinates, not offsets from the shape centre.
                val cx = if (editor.centerX != 0 || editor.centerY != 0) editor.centerX.toFloat() else x0
                val cy = if (editor.centerX != 0 || editor.centerY != 0) editor.centerY.toFloat() else y0
                turn(step * 45f, cx, cy); p.style = Paint.Style.FILL; c.drawRect(cx, cy - big, cx + big, cy + big, p)
            }
            // A lightning zigzag: interval / 3 turns W wide over 3 length; rotation 1 lays it down.
            "z" -> {
                if (step == 1) turn(90f); line(1f)
                // An interval of 9 gives 3 turns, which draws 4 points alternating left and right;
                // there are at least 2 turns.
                val turns = max(2, editor.interval.toInt() / 3); val tall = max(4f, len * 3); val path = Path()
                for (i in 0..turns) { val x = x0 + if (i % 2 == 0) -width / 2 else width / 2; val y = y0 - tall / 2 + tall * i / turns; if (i == 0) path.moveTo(x, y) else path.lineTo(x, y) }
                c.drawPath(path, p)
            }
            // A spider web: count spokes and four rings, 3 W across.
            "web" -> {
                turn(rot); line(6 * s); val r = width * 1.5f; val spokes = max(3, n)
                for (k in 0 until spokes) { val a = k * 2 * PI.toFloat() / spokes; c.drawLine(x0, y0, x0 + cos(a) * r, y0 + sin(a) * r, p) }
                // Rings start at angle 0, like spoke 0, so their corners land on the spokes.
                for (ring in 1..4) c.drawPath(polygon(x0, y0, r * ring / 4f, spokes, 0f, null), p)
            }
        }
    }

    /** A regular polygon with [n] corners, or a star with [inner] radius, starting at [degrees]. */
    private fun polygon(cx: Float, cy: Float, r: Float, n: Int, degrees: Float, inner: Float?): Path {
        // A star alternates outer and inner radii, so it needs 2n points.
        val path = Path(); val points = if (inner == null) n else n * 2
        for (i in 0 until points) {
            val a = (degrees + i * 360f / points) * PI.toFloat() / 180f
            val radius = if (inner != null && i % 2 == 1) inner else r
            if (i == 0) path.moveTo(cx + cos(a) * radius, cy + sin(a) * radius) else path.lineTo(cx + cos(a) * radius, cy + sin(a) * radius)
        }
        return path.apply { close() }
    }

    /**
     * Drawn from the bottom tip at cy + r up to the cusp at cy - 0.35 r.
     */
    private fun heart(cx: Float, cy: Float, size: Float) = Path().apply {
        val r = size / 2
        moveTo(cx, cy + r)
        cubicTo(cx - r * 1.4f, cy, cx - r * 0.6f, cy - r * 1.1f, cx, cy - r * 0.35f)
        cubicTo(cx + r * 0.6f, cy - r * 1.1f, cx + r * 1.4f, cy, cx, cy + r)
        close()
    }

    private fun sine(from: Float, to: Float, y: Float, amp: Float, period: Float) = Path().apply {
        var x = from; moveTo(x, y)
        // There are 8 segments per period. The phase is taken from the absolute x, so waves with
        // the same period line up, and the last point may pass `to`.
        while (x <= to) { x += period / 8f; lineTo(x, y + amp * sin(x * 2 * PI.toFloat() / period)) }
    }

    private fun zigzag(from: Float, to: Float, y: Float, amp: Float, period: Float) = Path().apply {
        var x = from; var up = true; moveTo(x, y)
        // Each half period the path jumps to the opposite side of the baseline.
        while (x <= to) { x += period / 2f; lineTo(x, y + if (up) -amp else amp); up = !up }
    }

    /** "inverted" for a shape: the colour fills the outside of the figure instead of its inside. */
    private fun invertShape(out: Bitmap) {
        // The figure is copied first because `out` is both painted over and used as the mask.
        val figure = out.copy(Bitmap.Config.ARGB_8888, false)
        val canvas = Canvas(out)
        canvas.drawPaint(shapePaint())
        // DST_OUT removes the fill wherever the figure was opaque, leaving colour only outside it.
        canvas.drawBitmap(figure, 0f, 0f, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) })
    }

    // ---- the layer: text

    /** A text type or the custom glyph, at textSize design units (shrunk to fit), turned by textAngle. */
    private fun text(c: Canvas, type: String) {
        val label = when (type) { "player_text", "noti_text" -> editor.notificationLabel; "custom" -> editor.currentLabel; else -> editor.textValue }
        val paint = if (type == "white_text") Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE } else shapePaint()
        paint.typeface = if (type == "custom") editor.customFont else editor.textTypeface
        paint.textAlign = Paint.Align.CENTER
        // Vertical text puts one character per line and drops newlines. ifEmpty matters because an
        // empty label maps to an empty list, and maxOf throws on an empty list.
        val lines = (if (editor.optionVertical) label.replace("\n", "").map { it.toString() } else label.split("\n")).ifEmpty { listOf("") }
        val cells = if (editor.gridEnabled) 3 else 1
        // The grid draws 3 x 3 copies, each a third of the size and at least 4 px before fitting.
        paint.textSize = max(4f, editor.textSize * s / cells)
        val widest = lines.maxOf { paint.measureText(it) }
        val room = (if (type == "player_text" || type == "noti_text") 0.7f else 0.9f) * w / cells
        // At w 1080 with no grid, the room is 972 px; a widest line of 1200 px scales the text by
        // 0.81, which can fall below 4 px.
        if (widest > room) paint.textSize *= room / widest
        val size = paint.textSize
        val x0 = w / 2f + editor.offsetX; val y0 = h / 2f + editor.offsetY
        // The rotation is undone by the restore at the end, so later drawing on this canvas is
        // unaffected.
        c.save(); c.rotate(editor.textAngle, x0, y0)
        val boxW = min(0.9f * w, lines.maxOf { paint.measureText(it) } + size); val boxH = size * 1.3f * lines.size
        when (type) {
            // A solid band across the canvas in the text colour, the text cut out of it.
            "solid_text" -> { c.drawRect(0f, y0 - boxH / 2, w.toFloat(), y0 + boxH / 2, paint); paint.shader = null; paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
            // A player tag: a dark pill with a dot in the main colour.
            "player_text" -> {
                // The pill reaches one text size further left to make room for the dot.
                c.drawRoundRect(RectF(x0 - boxW / 2 - size, y0 - boxH / 2, x0 + boxW / 2, y0 + boxH / 2), boxH / 2, boxH / 2, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xE0202020.toInt() })
                c.drawCircle(x0 - boxW / 2 - size / 3, y0, size / 3, paint)
                paint.shader = null; paint.color = Color.WHITE
            }
            // A notification card: a light rounded card with an icon square; the label in dark grey, the text below.
            "noti_text" -> {
                val card = RectF(w * 0.05f, y0 - size * 1.4f, w * 0.95f, y0 + size * 1.4f)
                c.drawRoundRect(card, size / 2, size / 2, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xF0F4F4F4.toInt() })
                c.drawRect(card.left + size / 3, y0 - size / 2, card.left + size * 4 / 3, y0 + size / 2, paint)
                paint.shader = null; paint.color = 0xFF303030.toInt()
                c.drawText(editor.textValue, x0, y0 + size * 1.1f, Paint(paint).apply { textSize = size * 0.6f; color = Color.GRAY })
            }
        }
        for (gy in 0 until cells) for (gx in 0 until cells) {
            // Copies are a third of the canvas apart, centred on the text position.
            val cx = x0 + (gx - (cells - 1) / 2f) * w / cells; val cy = y0 + (gy - (cells - 1) / 2f) * h / cells
            lines.forEachIndexed { i, text ->
                val y = cy + (i - (lines.size - 1) / 2f) * size * 1.2f + size / 3
                // The shadow is drawn before the fill, offset by a twelfth of the size.
                // Paint(paint) keeps the DST_OUT of solid_text, so the shadow cuts the band as
                // well.
                if (editor.shadowEnabled) c.drawText(text, cx + size / 12, y + size / 12, Paint(paint).apply { shader = null; color = 0x99000000.toInt() })
                c.drawText(text, cx, y, paint)
                if (editor.outlineEnabled) c.drawText(text, cx, y, Paint(paint).apply {
                    shader = null; style = Paint.Style.STROKE; strokeWidth = max(1f, size / 14)
                    // The outline uses the shape colour only when it differs from the main colour;
                    // otherwise it is black.
                    color = if (editor.shapeColor != editor.currentColor) editor.shapeColor else Color.BLACK
                })
            }
        }
        c.restore()
    }

    /** A blurred, brightened copy of the layer under it: [level] 0..100 sets its reach and strength. */
    private fun glow(layer: Bitmap, level: Float): Bitmap {
        // At level 70 and minSide 1000, the blur radius is 87 + 1 = 88 px.
        val halo = boxBlur(pixels(layer), max(1, (level / 100f * minSide / 8f).toInt() + 1))
        // The halo alpha is multiplied by 1 + level / 40, which is 2.75 at level 70, and clamped
        // to 255.
        val gain = 1f + level / 40f
        val out = bitmap(IntArray(halo.size) { i -> withAlpha(lerp(halo[i], Color.WHITE, level / 300f), clamp((Color.alpha(halo[i]) * gain).toInt())) })
        // The sharp layer goes back on top of its halo.
        Canvas(out).drawBitmap(layer, 0f, 0f, null)
        return out
    }

    // ---- pixels and colours

    private fun pixels(b: Bitmap) = IntArray(w * h).also { b.getPixels(it, 0, w, 0, 0, w, h) }

    private fun bitmap(p: IntArray): Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(p, 0, w, 0, 0, w, h) }

    /**
     * This works at the bitmap's own size, not at w x h.
     */
    private fun mapped(bitmap: Bitmap, f: (Int) -> Int): Bitmap {
        val bw = bitmap.width; val bh = bitmap.height
        val p = IntArray(bw * bh).also { bitmap.getPixels(it, 0, bw, 0, 0, bw, bh) }
        for (i in p.indices) p[i] = f(p[i])
        return Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888).apply { setPixels(p, 0, bw, 0, 0, bw, bh) }
    }

    /** The index of the pixel nearest (x, y), clamped to the canvas. */
    private fun sample(x: Float, y: Float) = y.toInt().coerceIn(0, h - 1) * w + x.toInt().coerceIn(0, w - 1)

    /**
     * `from` must return coordinates inside the canvas.
     */
    private fun remap(p: IntArray, from: (Int, Int) -> Pair<Int, Int>) =
        IntArray(p.size) { i -> val (x, y) = from(i % w, i / w); p[y * w + x] }

    /** A box blur of radius [r], two passes, on premultiplied channels so transparent pixels don't darken. */
    private fun boxBlur(p: IntArray, r: Int): IntArray {
        val channels = Array(4) { FloatArray(p.size) }
        for (i in p.indices) {
            val a = Color.alpha(p[i]) / 255f
            channels[0][i] = a * 255f; channels[1][i] = Color.red(p[i]) * a; channels[2][i] = Color.green(p[i]) * a; channels[3][i] = Color.blue(p[i]) * a
        }
        // Horizontal and then vertical passes together give a square box blur.
        for (k in 0 until 4) channels[k] = blurPass(blurPass(channels[k], r, true), r, false)
        return IntArray(p.size) { i ->
            val a = channels[0][i]
            // Near-zero alpha is treated as transparent, so un-premultiplying never divides by
            // almost 0.
            if (a < 0.5f) Color.TRANSPARENT
            else Color.argb(clamp(a.toInt()), clamp((channels[1][i] * 255f / a).toInt()), clamp((channels[2][i] * 255f / a).toInt()), clamp((channels[3][i] * 255f / a).toInt()))
        }
    }

    private fun blurPass(src: FloatArray, r: Int, horizontal: Boolean): FloatArray {
        val out = FloatArray(src.size)
        val length = if (horizontal) w else h
        for (line in 0 until (if (horizontal) h else w)) {
            // Indices outside the line are clamped, so edge pixels repeat into the window.
            fun at(k: Int) = k.coerceIn(0, length - 1).let { if (horizontal) line * w + it else it * w + line }
            var sum = 0f
            // The window holds 2r + 1 samples, which is 5 for r = 2.
            for (k in -r..r) sum += src[at(k)]
            for (k in 0 until length) {
                out[at(k)] = sum / (2 * r + 1)
                // Slides the window: it adds the sample coming in and removes the one leaving.
                sum += src[at(k + r + 1)] - src[at(k - r)]
            }
        }
        return out
    }

    private fun lum(c: Int) = (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)) / 255f
    private fun clamp(v: Int) = v.coerceIn(0, 255)
    private fun frac(v: Float) = v - floor(v)
    private fun smooth(t: Float) = t.coerceIn(0f, 1f).let { it * it * (3 - 2 * it) }
    /**
     * `a` must be in 0..255, or its bits spill past the alpha byte.
     */
    private fun withAlpha(c: Int, a: Int) = (c and 0xFFFFFF) or (a shl 24)
    /** The colour's RGB times [f], alpha kept. */
    private fun scale(c: Int, f: Float) = Color.argb(Color.alpha(c), clamp((Color.red(c) * f).toInt()), clamp((Color.green(c) * f).toInt()), clamp((Color.blue(c) * f).toInt()))
    private fun add(a: Int, b: Int) = Color.argb(Color.alpha(a), clamp(Color.red(a) + Color.red(b)), clamp(Color.green(a) + Color.green(b)), clamp(Color.blue(a) + Color.blue(b)))
    private fun screen(a: Int, b: Int): Int {
        // Screening 128 with 128 gives 255 - 127 * 127 / 255 = 192.
        fun ch(x: Int, y: Int) = 255 - (255 - x) * (255 - y) / 255
        return Color.argb(Color.alpha(a), ch(Color.red(a), Color.red(b)), ch(Color.green(a), Color.green(b)), ch(Color.blue(a), Color.blue(b)))
    }
    /** Every channel (alpha too) from [a] to [b] by [t]. */
    private fun lerp(a: Int, b: Int, t: Float): Int {
        // Adding 0.5 rounds to the nearest value instead of truncating.
        fun ch(x: Int, y: Int) = clamp((x + (y - x) * t + 0.5f).toInt())
        return Color.argb(ch(Color.alpha(a), Color.alpha(b)), ch(Color.red(a), Color.red(b)), ch(Color.green(a), Color.green(b)), ch(Color.blue(a), Color.blue(b)))
    }
    private fun blend(a: IntArray, b: IntArray, t: Float) = IntArray(a.size) { i -> lerp(a[i], b[i], t.coerceIn(0f, 1f)) }
    /** [sky] screened over the picture. */
    private fun overlay(p: IntArray, sky: IntArray) = IntArray(p.size) { i -> screen(p[i], sky[i]) }
    /** The colour at [t] (0..1) along [colors], blended between neighbours. */
    private fun colorAt(colors: IntArray, t: Float): Int {
        // An empty array would fail below, so `colors` needs at least one entry.
        if (colors.size == 1) return colors[0]
        val pos = t.coerceIn(0f, 1f) * (colors.size - 1)
        // With 3 colours, t 0.75 gives pos 1.5, halfway between entries 1 and 2. The cap at size -
        // 2 lets t = 1 land exactly on the last entry.
        val i = min(colors.size - 2, pos.toInt())
        return lerp(colors[i], colors[i + 1], pos - i)
    }

    private companion object {
        /** The palette group of each aurora background preset 0..6. */
        val AURORA_GROUPS = arrayOf("A", "IN", "O", "OR", "U", "ST", "DS")
        /** The direction of a stepped shape (rotation 0..3): across, upright, and the two diagonals. */
        val STEP_ANGLES = floatArrayOf(0f, 90f, 45f, -45f)
        /**
         * Right, left, down and up; y grows downward.
         */
        val DIRECTIONS = arrayOf(intArrayOf(1, 0), intArrayOf(-1, 0), intArrayOf(0, 1), intArrayOf(0, -1))
        val DIAGONALS = arrayOf(intArrayOf(1, 1), intArrayOf(-1, 1), intArrayOf(1, -1), intArrayOf(-1, -1))
    }
}
