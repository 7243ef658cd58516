package com.alrelin.red

import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.renderscript.RenderScript
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.editor.listeners.DialogActionListener2
import app.editor.listeners.FocusKeyboardListener
import app.editor.listeners.InputDialogClickListener
import app.editor.listeners.SaveTask
import app.editor.listeners.ToolbarClickListener2

/** The preset name of a loaded pack applied to all. */
internal const val PACK_PRESET = "pack"

/**
 * The editor screen: holds the editing state that the listeners of app.editor.listeners read and write,
 * creates and attaches their views, and renders the picture from that state.
 *
 * The listeners were written with different names for the same state: each concept is held once, under
 * its fullest name, and its other names are aliases declared right after it.
 */
class EditorActivity : Activity() {
    // ---- flavor and panels
    /** The app flavor: "RED" for this package, "NEON" for its sibling. */
    var appVariant = "RED"
    /**
     * Each alias delegates to the property itself, so reading or writing any of these names reads
     * or writes appVariant. The names cannot drift apart.
     */
    var mode by ::appVariant
    var flavor by ::appVariant
    var styleName by ::appVariant
    var appStyle by ::appVariant
    var currentTheme by ::appVariant
    /** The folder bar on screen: 1 filter, 2 fx, 3 shapes, 4 text, 5 draw mode. */
    var panelIndex = 0
    var activeLayer by ::panelIndex
    var renderScript: RenderScript? = null

    // ---- picture adjustments
    @JvmField var brightness = 0f
    var currentAlpha by ::brightness
    @JvmField var contrast = 1f
    /** The selected filter; -1 when none. */
    @JvmField var selectedFilter = -1
    @JvmField var inverted = false
    var shapeInverted by ::inverted
    var isInvertMode by ::inverted
    var mirrored = false
    var mirrorEnabled by ::mirrored
    var inverseMode = ""
    var flipped = false
    var filterName = "0"
    /** Glow amount, 0..100. */
    @JvmField var glowLevel = 0f
    var glow by ::glowLevel

    // ---- palettes and colours
    var paletteName = "F1"
    var effectPreset by ::paletteName
    var presetName = ""
    var selectedName by ::presetName
    /**
     * applyPack replaces these with the colours of the loaded pack.
     */
    var selectedPresetColors = intArrayOf(Color.RED, Color.YELLOW, Color.BLUE)
    var shapeGroup = "0"
    var customColorActive = false
    var gradientMode by ::customColorActive
    var isGradient by ::customColorActive
    var customGradientActive = false
    var textureMode by ::customGradientActive
    var isTransparent by ::customGradientActive
    /** The main colour (colour bar target "11" and "13"). */
    var currentColor = Color.WHITE
    var colorIcon by ::currentColor
    /** The colour edited with target "12". */
    var shapeColor = Color.WHITE
    var backgroundColor = Color.BLACK
    /**
     * This is the colour bar's target: "12" edits shapeColor, "frame" edits backgroundColor, and
     * any other value edits currentColor.
     */
    var colorTarget = "11"
    var colorRed = 255
    var red by ::colorRed
    var colorGreen = 255
    var green by ::colorGreen
    var colorBlue = 255
    var blue by ::colorBlue
    var editMode = ""
    var editStep = ""
    /** Menu buttons' normal tint. */
    var baseColor = Color.WHITE
    var barColor by ::baseColor
    var activeColor by ::baseColor
    var activeTint by ::baseColor
    var normalColor by ::baseColor
    var tintColor by ::baseColor
    /** Menu buttons' highlight tint. */
    var accentColor = Color.RED
    var highlightColor by ::accentColor
    var inactiveColor by ::accentColor
    var defaultTint by ::accentColor
    var selectedColor by ::accentColor

    // ---- shapes
    /** The shape or text type drawn on the layer; "0" for none. */
    @JvmField var shapeName = "0"
    var shape by ::shapeName
    var textType by ::shapeName
    var currentStyle by ::shapeName
    /** 0 plain; 1, 2 and 3 the shape modes of the three shape bars. */
    var effectMode = 0
    var shapeState by ::effectMode
    var layoutMode by ::effectMode
    /** The last rendered shape; null until a shape was drawn. */
    var sourceImage: Bitmap? = null
    var shapeCache by ::sourceImage
    var backImage by ::sourceImage
    var customSource by ::sourceImage
    var lastSize = 100f
    var defaultStroke by ::lastSize
    @JvmField var shapeWidth = 100f
    var shapeScale by ::shapeWidth
    var scale by ::shapeWidth
    @JvmField var shapeHeight = 100f
    var shapeLength by ::shapeHeight
    var baseScale by ::shapeHeight
    @JvmField var strokeWidth = 0f
    var shapeSpacing by ::strokeWidth
    @JvmField var shapeCount = 3
    var vertexCount by ::shapeCount
    var count by ::shapeCount
    /** The arms of the "x" shape: 3, 13, 24, 123, 134 or 1234. */
    @JvmField var segmentPattern = 13
    var extraCount by ::segmentPattern
    var crossMode by ::segmentPattern
    var sideMask by ::segmentPattern
    @JvmField var length = 25f
    var shapeGap by ::length
    var cornerRadius by ::length
    @JvmField var interval = 200f
    var shapeRadius by ::interval
    var shapeDensity by ::interval
    @JvmField var radius = 0f
    var roundness by ::radius
    /** An angle, or a step index for the stepped shapes. */
    @JvmField var rotation = 0f
    var shapeAngle by ::rotation
    var shapeRotation = 0f
    @JvmField var innerStar = 80f
    var innerRadius by ::innerStar
    @JvmField var offsetX = 0f
    @JvmField var offsetY = 0f
    var centerX = 0
    var centerY = 0
    var canvasWidth = 0
    var canvasHeight = 0
    var gridEnabled = false

    // ---- text
    var textSize = 400f
    var textScale by ::textSize
    var textWidth by ::textSize
    var currentSize = 400f
    var currentScale by ::currentSize
    var effectValue by ::currentSize
    var textAngle = 0f
    var textShift by ::textAngle
    var currentAngle = 0f
    var textTypeface: Typeface? = Typeface.create("sans-serif", Typeface.BOLD)
    var selectedTypeface by ::textTypeface
    var textFont by ::textTypeface
    var customFont: Typeface? = null
    var currentLabel = ""
    var isCustomFont = false
    /** 0 moves freely, 1 horizontally, 2 vertically, 3 locked. */
    var moveMode = 0
    var textValue = "Text"
    var currentInputText by ::textValue
    var customText by ::textValue
    var layerText by ::textValue
    var notificationLabel = "Notification"
    var playerName by ::notificationLabel
    var customLabel by ::notificationLabel
    var outlineEnabled = false
    var shadowEnabled = false
    var isMirrorX = false
    var isMirrorY = false
    var isMirrorZ = false
    var optionBold = false
    var optionShadow = false
    var optionVertical = false
    var inputDialogOpen = false

    // ---- effects
    var effectCategory = "0"
    var pickStyle by ::effectCategory
    var effectPack by ::effectCategory
    var effectName = "0"
    var currentPickMode by ::effectName
    var effectVariant = 0
    var variant by ::effectVariant
    var tvCyclePos by ::effectVariant
    var effectFrame = 0
    var stepMode by ::effectFrame
    var renderFlag = ""
    var currentBlendMode by ::renderFlag
    var effectSuffix by ::renderFlag
    var effectColor = Color.BLACK
    var currentFillColor by ::effectColor
    var effectSize = 999f
    var effectScale by ::effectSize
    var effectLevel by ::effectSize
    var shiftX = 0
    var gridStepX by ::shiftX
    var waveOffsetX by ::shiftX
    var shiftY = 0
    var gridStepY by ::shiftY
    var waveOffsetY by ::shiftY
    var bgEnabled = false
    var drawCenter by ::bgEnabled
    var gestureEnabled = false
    var forceRedraw by ::gestureEnabled
    var gestureX = 0
    var gestureY = 0

    // ---- backgrounds
    var customBackground = false
    var bgCustom by ::customBackground
    var isEraser by ::customBackground
    var backgroundMode = "standart"
    var bgType by ::backgroundMode
    var auroraPreset = 0
    var bgVariant by ::auroraPreset
    var backgroundStrength = 0f
    var bgIntensity by ::backgroundStrength
    var backgroundSoftness = 0f
    var bgBlur by ::backgroundSoftness
    var autoApplyBackground = false
    var isActive = false
    var locked = false

    // ---- locks, packs and prompts
    /** True while a pro item is in use; a save then shows "lockbypro". */
    var proLocked = false
    var isProVersion by ::proLocked
    var premium = false
    var packLocked = false
    @JvmField var isLocked = false
    /** Pack content, once prepared. */
    var loadedContent: Any? = null
    var customPack by ::loadedContent
    var auroraData by ::loadedContent
    lateinit var sPref: SharedPreferences
    val countKey = "saveCount"
    val followedKey = "followed"
    val reviewKey = "reviewRequested"
    var saveCount = 0
    var openCount by ::saveCount
    var followed = false
    var reviewRequested = false
    var promptShown by ::reviewRequested

    // ---- the picture, the layer and the brush
    /** The picked image, sized to fit the screen. */
    @JvmField var originalBitmap: Bitmap? = null
    /** The flattened earlier layers, drawn instead of the picked image; null while there are none. */
    var bakedBitmap: Bitmap? = null
    /** The picture shown in iv_main. */
    @JvmField var mainBitmap: Bitmap? = null
    var currentBitmap by ::mainBitmap
    /** The layer shown in iv_effect: the shape, the text and the drawing; null while empty. */
    @JvmField var effectBitmap: Bitmap? = null
    var layerBitmap by ::effectBitmap
    /** What draw mode takes as the layer when there is none: a copy of the picture. */
    val sourceBitmap: Bitmap? get() = mainBitmap?.copy(Bitmap.Config.ARGB_8888, true)
    @JvmField var mWidth = 0
    @JvmField var mHeight = 0
    @JvmField var brushStroke = 40f
    var brushSize by ::brushStroke
    @JvmField var brushBlur = 0f
    @JvmField var brushColor = Color.WHITE
    @JvmField var outlineWidth = 3f
    var brushPath: Path? = null
    /** True while a slider is dragged. */
    @JvmField var isTracking = false
    /** The key of the slider on screen. */
    var barMode = ""

    // ---- views
    lateinit var iv_main: ImageView
    lateinit var iv_effect: ImageView
    /**
     * The lookup is lazy and runs on first use. A read before setContentView, or with an id
     * missing from the layout, fails at the !!.
     */
    val cl_draw by view<ConstraintLayout>(R.id.cl_draw)
    /**
     * There is one DrawView for the life of the activity, so the erasing choice holds across
     * visits to draw mode.
     */
    val draw_v by lazy { DrawView(this) }
    val ll_leftBar by view<LinearLayout>(R.id.ll_leftBar)
    val ll_rightBar by view<LinearLayout>(R.id.ll_rightBar)
    val ll_frameBar by view<LinearLayout>(R.id.ll_frameBar)
    val sb_value by view<SeekBar>(R.id.sb_value)
    val tv_value by view<TextView>(R.id.tv_value)
    val s_color_red by view<SeekBar>(R.id.s_color_red)
    val s_color_green by view<SeekBar>(R.id.s_color_green)
    val s_color_blue by view<SeekBar>(R.id.s_color_blue)
    val tv_color_red by view<TextView>(R.id.tv_color_red)
    val tv_color_green by view<TextView>(R.id.tv_color_green)
    val tv_color_blue by view<TextView>(R.id.tv_color_blue)
    val hsv_menu by view<HorizontalScrollView>(R.id.hsv_menu)
    val hsv_shapes by view<HorizontalScrollView>(R.id.hsv_shapes)
    val hsv_text by view<HorizontalScrollView>(R.id.hsv_text)
    val hsv_fx_custom by view<HorizontalScrollView>(R.id.hsv_fx_custom)
    val hsv_brush by view<HorizontalScrollView>(R.id.hsv_brush)
    val hsv_folder_filter by view<HorizontalScrollView>(R.id.hsv_folder_filter)
    val hsv_folder_fx by view<HorizontalScrollView>(R.id.hsv_folder_fx)
    val hsv_folder_shapes by view<HorizontalScrollView>(R.id.hsv_folder_shapes)
    val hsv_folder_text by view<HorizontalScrollView>(R.id.hsv_folder_text)
    val hsv_filter by view<HorizontalScrollView>(R.id.hsv_filter)
    val hsv_shape_custom by view<HorizontalScrollView>(R.id.hsv_shape_custom)
    val hsv_palette by view<HorizontalScrollView>(R.id.hsv_palette)
    val ib_bg by view<ImageButton>(R.id.ib_bg)
    val ib_color by view<ImageButton>(R.id.ib_color)
    val ib_fx by view<ImageButton>(R.id.ib_fx)
    val ib_gest by view<ImageButton>(R.id.ib_gest)
    val ib_glow by view<ImageButton>(R.id.ib_glow)
    val ib_move by view<ImageButton>(R.id.ib_move)
    val ib_shapes by view<ImageButton>(R.id.ib_shapes)
    val ib_text by view<ImageButton>(R.id.ib_text)
    val ib_shape_frame by view<ImageButton>(R.id.ib_shape_frame)
    val ib_brush_effect by view<ImageButton>(R.id.ib_brush_effect)
    val ib_eraser by view<ImageButton>(R.id.ib_eraser)
    val ib_i_angle by view<ImageButton>(R.id.ib_i_angle)
    val ib_i_brightness by view<ImageButton>(R.id.ib_i_brightness)
    val ib_i_contrast by view<ImageButton>(R.id.ib_i_contrast)
    val ib_i_reverse by view<ImageButton>(R.id.ib_i_reverse)
    val ib_i_color1 by view<ImageButton>(R.id.ib_i_color1)
    val ib_i_color2 by view<ImageButton>(R.id.ib_i_color2)
    val ib_i_color3 by view<ImageButton>(R.id.ib_i_color3)
    val ib_i_rotate by view<ImageButton>(R.id.ib_i_rotate)
    val ib_i_inverse by view<ImageButton>(R.id.ib_i_inverse)
    val ib_i_edit_text by view<ImageButton>(R.id.ib_i_edit_text)
    val ib_i_edit_text2 by view<ImageButton>(R.id.ib_i_edit_text2)
    val ib_i_mirror by view<ImageButton>(R.id.ib_i_mirror)
    val ib_i_stroke by view<ImageButton>(R.id.ib_i_stroke)
    val ib_i_grid by view<ImageButton>(R.id.ib_i_grid)
    val ib_i_glowmode by view<ImageButton>(R.id.ib_i_glowmode)
    val ib_i_brush_blur by view<ImageButton>(R.id.ib_i_brush_blur)
    val ib_i_brush_size by view<ImageButton>(R.id.ib_i_brush_size)
    val ib_i_clear_brush by view<ImageButton>(R.id.ib_i_clear_brush)
    val ib_i_cancel_brush by view<ImageButton>(R.id.ib_i_cancel_brush)
    val b_font3 by view<Button>(R.id.b_font3)
    val b_fxCS1 by view<Button>(R.id.b_fxCS1)
    /** The nine palette buttons. */
    val shapeButtons: Array<Button?> by lazy { buttons(R.id.b_palette1, R.id.b_palette2, R.id.b_palette3, R.id.b_palette4,
        R.id.b_palette5, R.id.b_palette6, R.id.b_palette7, R.id.b_palette8, R.id.b_palette9) }
    val modeButtons by ::shapeButtons
    val styleButtons by ::shapeButtons
    /** The eight effect slot buttons. */
    val effectLabels: Array<Button?> by lazy { buttons(R.id.b_fxCS1, R.id.b_fxCS2, R.id.b_fxCS3, R.id.b_fxCS4,
        R.id.b_fxCS5, R.id.b_fxCS6, R.id.b_fxCS7, R.id.b_fxCS8) }
    val fxLabels by ::effectLabels
    /** The nine glyph buttons of the custom glyph font. */
    val labelViews: Array<Button?> by lazy { buttons(R.id.b_glyph1, R.id.b_glyph2, R.id.b_glyph3, R.id.b_glyph4,
        R.id.b_glyph5, R.id.b_glyph6, R.id.b_glyph7, R.id.b_glyph8, R.id.b_glyph9) }
    val inverseOptionViews: Array<Button?> by lazy { buttons(R.id.b_inverse1, R.id.b_inverse2, R.id.b_inverse3, R.id.b_inverse4) }
    private val bars by lazy { listOf(hsv_shapes, hsv_text, hsv_fx_custom, hsv_brush, hsv_folder_filter, hsv_folder_fx,
        hsv_folder_shapes, hsv_folder_text, hsv_filter, hsv_shape_custom, hsv_palette) }
    private val menuButtons by lazy { listOf(ib_shapes, ib_text, ib_fx, ib_color, ib_bg, ib_glow, ib_gest, ib_move) }
    private val infoIcons by lazy { listOf(ib_i_angle, ib_i_brightness, ib_i_contrast, ib_i_reverse, ib_i_color1,
        ib_i_color2, ib_i_color3, ib_i_rotate, ib_i_inverse, ib_i_edit_text, ib_i_edit_text2, ib_i_mirror, ib_i_stroke,
        ib_i_grid, ib_i_glowmode, ib_i_brush_blur, ib_i_brush_size, ib_i_clear_brush, ib_i_cancel_brush) }
    /** The button selected in each group of buttons (tool, shape, text, font, effect, background). */
    private val selected = HashMap<String, View>()

    /**
     * NONE is used because views are touched only on the main thread, so no lock is needed.
     */
    private fun <T : View> view(id: Int) = lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id)!! }
    private fun buttons(vararg ids: Int) = Array<Button?>(ids.size) { findViewById(ids[it]) }

    // ---- palettes: nine entries a group, each a gradient of colours
    val modeButtonColors = palette(300f, 0.35f)
    val alphaIcons = palette(180f, 0.7f)
    val upperIcons = palette(45f, 0.9f)
    val dsIcons = palette(260f, 0.9f)
    val outerColors = palette(20f, 0.8f)
    val lightColors = palette(60f, 0.3f)
    val backColors = palette(220f, 0.6f)
    val skinColors = palette(15f, 0.45f)
    /**
     * With saturation 0 the entries are greys, each 0.08 darker than the one before. Entry 8 has
     * values 0.36 and 0.11, and its third value clamps to 0.
     */
    val mShapeIcons = palette(0f, 0f)
    val inShapeIcons = palette(120f, 0.8f)
    val orShapeIcons = palette(30f, 1f)
    val stShapeIcons = palette(200f, 1f)
    val grShapeIcons = palette(90f, 0.6f)
    val presetGroup1 by ::modeButtonColors
    val presetGroup2 by ::alphaIcons
    val presetGroup3 by ::outerColors
    val presetGroup4 by ::inShapeIcons
    val presetGroup5 by ::orShapeIcons
    val presetGroup6 by ::lightColors
    val presetGroup7 by ::upperIcons
    val presetGroup8 by ::backColors
    val presetGroup9 by ::stShapeIcons
    val presetGroup10 by ::backColors
    /**
     * This is computed again on every read, so it follows shapeGroup.
     */
    val firstPalette get() = palette(shapeGroup)
    val secondPalette by ::skinColors
    val thirdPalette by ::grShapeIcons
    /** DS and M presets share one listener variant: it reads the table of the group on screen. */
    val fourthPalette get() = if (shapeGroup == "M") mShapeIcons else dsIcons

    /** The table of a palette group ("OR", "SW", ...), or of the default presets. */
    fun palette(group: String): Array<IntArray> = when (group) {
        "SW" -> modeButtonColors; "A" -> alphaIcons; "U" -> upperIcons; "DS" -> dsIcons; "O" -> outerColors
        "L" -> lightColors; "B" -> backColors; "SK" -> skinColors; "M" -> mShapeIcons; "IN" -> inShapeIcons
        "OR" -> orShapeIcons; "ST" -> stShapeIcons; "GR" -> grShapeIcons; else -> palette(0f, 0.8f)
    }

    /** The colours of a palette name such as "OR7" (group plus position 1..9), or of "F1" and other defaults. */
    fun paletteColors(name: String): IntArray {
        // For "OR7": position 7, group "OR", index 6. A name with no trailing digits counts as
        // position 1. Positions outside 1..9 clamp, so "OR0" gives the first entry and "OR12" the
        // ninth.
        val position = name.takeLastWhile { it.isDigit() }.toIntOrNull() ?: 1
        return palette(name.dropLastWhile { it.isDigit() })[(position - 1).coerceIn(0, 8)]
    }

    private fun palette(hue: Float, saturation: Float) = Array(9) { k ->
        IntArray(3) { j -> hsv(hue + k * 40f + j * 25f, saturation, 1f - j * 0.25f + if (saturation == 0f) k * -0.08f else 0f) }
    }

    // ---- start

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)
        // These are set right after setContentView, before the first render reads them.
        iv_main = findViewById<ImageView>(R.id.iv_main)!!
        iv_effect = findViewById<ImageView>(R.id.iv_effect)!!
        sPref = getSharedPreferences("editor", MODE_PRIVATE)
        // The stored answers are read before the follow prompt below checks followed.
        saveCount = sPref.getInt(countKey, 0)
        followed = sPref.getBoolean(followedKey, false)
        reviewRequested = sPref.getBoolean(reviewKey, false)
        @Suppress("DEPRECATION")
        val uri = intent.getParcelableExtra<Uri>("imageUri")
        // With no extra, or an image that can't be read, originalBitmap stays null and mWidth
        // stays 0, which turns dragging off.
        originalBitmap = uri?.let { loadBitmap(it) }
        originalBitmap?.let {
            mWidth = it.width
            mHeight = it.height
        }
        attachListeners()
        ib_brush_effect.setOnClickListener { chooseBrush(it, false) }
        ib_eraser.setOnClickListener { chooseBrush(it, true) }
        ib_i_clear_brush.setOnClickListener { clearStrokes() }
        ib_i_cancel_brush.setOnClickListener { leaveDrawMode() }
        ib_i_edit_text.setOnClickListener { onActionClick() }
        ib_i_edit_text2.setOnClickListener { openLabelDialog() }
        for (channel in listOf(s_color_red, s_color_green, s_color_blue)) channel.setOnSeekBarChangeListener(colorChannels)
        cl_draw.setOnTouchListener { _, event -> drag(event) }
        RenderTask().execute()
        if (!followed) showFollowPrompt()
    }

    /** Asks the user to follow the studio; "yes" opens the profile and stores the answer. */
    private fun showFollowPrompt() {
        AlertDialog.Builder(this)
            .setTitle(R.string.follow_title)
            .setMessage(R.string.follow_msg)
            .setPositiveButton(R.string.yes, DialogActionListener2(this, sPref.edit(), 2))
            .setNegativeButton(R.string.no, null)
            .show()
    }

    /** True while a render task runs: taps that would change the state are dropped. */
    fun isBusy(): Boolean = runningTasks > 0

    /** Render tasks started and not yet finished. */
    private var runningTasks = 0

    /** Decodes the image at [uri], scaled down to fit the screen; null when it can't be read. */
    private fun loadBitmap(uri: Uri): Bitmap? {
        val screen = resources.displayMetrics
        // This first decode reads only the size and allocates no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val options = BitmapFactory.Options().apply { inSampleSize = 1 }
        // The sample size doubles while the next halving would still cover the screen both ways.
        // For an 8000x6000 image on a 1080x1920 screen, it stops at 2 (4000x3000), because 6000/4
        // is below 1920.
        while (bounds.outWidth / (options.inSampleSize * 2) >= screen.widthPixels &&
            bounds.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) options.inSampleSize *= 2
        // The stream is opened a second time because the first decode used it up.
        val decoded = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        // Continuing the example: fit = min(1, 1080/4000, 1920/3000) = 0.27, so the result is
        // 1080x810.
        val fit = minOf(1f, screen.widthPixels.toFloat() / decoded.width, screen.heightPixels.toFloat() / decoded.height)
        // An image that already fits is copied to a mutable ARGB_8888 bitmap instead of being
        // scaled.
        if (fit >= 1f) return decoded.copy(Bitmap.Config.ARGB_8888, true)
        // maxOf(1, ...) keeps a very thin image at least one pixel wide and one pixel high.
        return Bitmap.createScaledBitmap(decoded, maxOf(1, (decoded.width * fit).toInt()), maxOf(1, (decoded.height * fit).toInt()), true)
    }

    // ---- bars and buttons

    /** Hides every tool bar and panel, and clears the menu highlight. */
    fun hideToolPanels() {
        for (bar in bars) bar.visibility = View.GONE
        ll_rightBar.visibility = View.GONE
        ll_frameBar.visibility = View.GONE
        for (button in menuButtons) button.setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP)
    }
    fun hideToolBars() = hideToolPanels()
    fun hideBars() = hideToolPanels()
    fun hidePanels() = hideToolPanels()
    fun resetSelection() = hideToolPanels()

    /** Slides a bar in from below. */
    fun animateBar(bar: HorizontalScrollView) {
        // The bar starts one bar height down. A bar not laid out yet has height 0, so it does not
        // move.
        bar.translationY = bar.height.toFloat()
        bar.animate().translationY(0f).setDuration(200).start()
    }

    /** Shows the palette bar, its buttons labelled with their palette names ("OR7"). */
    fun showShapeBar() {
        // The labels are palette names in the form paletteColors parses: group "OR" gives "OR1" to
        // "OR9".
        shapeButtons.forEachIndexed { i, button -> button!!.text = "$shapeGroup${i + 1}" }
        hsv_palette.visibility = View.VISIBLE
        hsv_palette.smoothScrollTo(0, 0)
        animateBar(hsv_palette)
    }
    fun showModeBar() = showShapeBar()
    fun updateButtonGrid() = showShapeBar()
    fun showShapesPanel() = showShapeBar()

    /** Tints a palette button with its entry's colours and the bar's text colour. */
    fun tintButton(button: Button, textColor: Int, colors: IntArray) {
        button.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        button.setTextColor(textColor)
        button.setShadowLayer(3f, 0f, 0f, Color.BLACK)
    }
    fun styleShapeButton(button: Button, textColor: Int, colors: IntArray) = tintButton(button, textColor, colors)
    fun setShapeIcon(button: Button, textColor: Int, colors: IntArray) = tintButton(button, textColor, colors)

    /** Shows the chosen colours on the colour button. */
    fun updateColorButton(button: ImageButton, color: Int, colors: IntArray) {
        button.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        button.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /** Marks a tool button selected (the one before it is released) or releases it. */
    fun selectToolButton(button: ImageButton, active: Boolean) {
        if (active) select("tool", button) else button.isSelected = false
    }
    fun setButtonActive(button: ImageButton, active: Boolean) = selectToolButton(button, active)
    fun setButtonSelected(button: ImageButton, active: Boolean) = selectToolButton(button, active)
    fun selectSetting(button: ImageButton, active: Boolean) = selectToolButton(button, active)
    fun selectButton(button: ImageButton, active: Boolean) = selectToolButton(button, active)
    fun setToolActive(button: ImageButton, active: Boolean) = selectToolButton(button, active)
    fun selectTool(button: ImageButton, active: Boolean) = selectToolButton(button, active)

    /** Tints every menu button with [normal] and [button] with [highlight]. */
    fun highlightMenuButton(button: ImageButton, normal: Int, highlight: Int) {
        for (b in menuButtons) b.setColorFilter(normal, PorterDuff.Mode.SRC_ATOP)
        button.setColorFilter(highlight, PorterDuff.Mode.SRC_ATOP)
    }
    fun highlightButton(button: ImageButton, normal: Int, highlight: Int) = highlightMenuButton(button, normal, highlight)
    fun highlightTab(button: ImageButton, normal: Int, highlight: Int) = highlightMenuButton(button, normal, highlight)

    private fun select(group: String, view: View) {
        // put returns the view held before, and it is released. If it is the same view, the next
        // line selects it again.
        selected.put(group, view)?.isSelected = false
        view.isSelected = true
    }
    fun selectShape(button: ImageButton) = select("shape", button)
    /**
     * Text buttons share the "shape" group, so choosing one releases the selected shape button.
     */
    fun selectTextButton(button: ImageButton) = select("shape", button)
    fun selectShapeTool(button: ImageButton) = selectTextButton(button)
    fun selectFontButton(button: Button) = select("font", button)
    fun selectFont(button: Button) = selectFontButton(button)
    fun selectEffectButton(button: Button) = select("effect", button)
    fun selectStyleButton(button: Button) = selectEffectButton(button)
    fun selectBackgroundButton(button: View) = select("background", button)
    fun selectBackground(button: View) = selectBackgroundButton(button)
    fun activateTool(button: View) = selectBackgroundButton(button)

    /** Sets up the slider for [key]: its range is offset..max, and it starts at [value]. */
    fun showSlider(max: Int, value: Int, offset: Int, key: String) {
        barMode = key
        // The listener is removed first, so setting max and progress does not send the new values
        // to the previous listener.
        sb_value.setOnSeekBarChangeListener(null)
        // Progress runs from 0 to max - offset. With max 100 and offset -100 the range is 0..200
        // and a value of 0 sits at 100. The listener is given offset so it can map back.
        sb_value.max = max - offset
        sb_value.progress = value - offset
        tv_value.text = key
        sb_value.setOnSeekBarChangeListener(EffectSeekListener(this, offset, key))
    }
    fun setupSeekBar(max: Int, value: Int, offset: Int, key: String) = showSlider(max, value, offset, key)

    fun showSliderBar() {
        ll_rightBar.visibility = View.VISIBLE
    }
    fun showSettingBar() = showSliderBar()
    fun showSliderPanel() = showSliderBar()
    fun openSliderBar() = showSliderBar()
    fun showSeekBarPanel() = showSliderBar()

    fun showLeftBar() {
        ll_leftBar.visibility = View.VISIBLE
    }
    fun refreshPreview() = showLeftBar()
    fun hideLeftBar() {
        ll_leftBar.visibility = View.GONE
    }

    fun hideInfoIcons() {
        for (icon in infoIcons) icon.visibility = View.GONE
    }
    fun refreshFilters() = hideInfoIcons()

    /** Shows or hides the main menu bar. */
    fun toggleMenu() {
        hsv_menu.visibility = if (hsv_menu.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /** Shows the reset icons of the shape settings. */
    fun refreshShapeControls() {
        hideInfoIcons()
        for (icon in listOf(ib_i_color1, ib_i_color2, ib_i_color3, ib_i_stroke, ib_i_rotate, ib_i_angle, ib_i_reverse, ib_i_grid)) {
            icon.visibility = View.VISIBLE
        }
        showLeftBar()
    }
    fun showShapeSettings() = refreshShapeControls()
    fun updateShapeControls() = refreshShapeControls()

    /** Hides the left bar's icons and shows the bar; the caller then shows the adjustment icons. */
    fun showImageTools() {
        hideInfoIcons()
        showLeftBar()
    }

    fun updateToolbar() {
        hsv_menu.visibility = View.VISIBLE
    }

    /** Opens the shape picker: the shapes bar. */
    fun openShapePicker() {
        hideToolPanels()
        highlightMenuButton(ib_shapes, baseColor, accentColor)
        hsv_shapes.visibility = View.VISIBLE
        animateBar(hsv_shapes)
    }

    /** Shows the colour bar; callers set its target and channels first. */
    fun showColorBar() {
        ll_frameBar.visibility = View.VISIBLE
    }
    fun showColorPicker() = showColorBar()
    fun updateColorPreview() = showColorBar()

    /** The extra panel: the left bar of reset icons. */
    fun openExtraPanel() {
        if (ll_leftBar.visibility == View.VISIBLE) hideLeftBar() else showLeftBar()
    }

    /** The text dialog (the same one as the text button's). */
    fun onActionClick() = ToolbarClickListener2(this, 3).onClick(iv_main)

    /** Where a drag on the picture started. */
    private var dragFrom: PointF? = null

    /** Drags the layer's object as moveMode allows (0 freely, 1 across, 2 up and down, 3 locked); letting go renders. */
    private fun drag(event: MotionEvent): Boolean {
        // There is nothing to drag without a shape or before a picture has set mWidth, and a drag
        // during a render is dropped.
        if (moveMode == 3 || shapeName == "0" || isBusy() || mWidth == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> dragFrom = PointF(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                val from = dragFrom ?: return false
                // This is the scale from picture pixels to screen pixels. At fit 0.5, a 100-pixel
                // drag moves the object 200 picture pixels.
                val fit = minOf(cl_draw.width / mWidth.toFloat(), cl_draw.height / mHeight.toFloat())
                // Mode 2 keeps x and mode 1 keeps y. toInt truncates, so a drag shorter than one
                // picture pixel is lost.
                if (moveMode != 2) gestureX += ((event.x - from.x) / fit).toInt()
                if (moveMode != 1) gestureY += ((event.y - from.y) / fit).toInt()
                dragFrom = null
                // Only letting go renders; the moves in between draw nothing.
                RenderTask().execute()
            }
        }
        return true
    }

    /** The dialog of the second label: the player name or the notification text. */
    private fun openLabelDialog() {
        if (isBusy()) return
        val input = EditText(this)
        input.setText(notificationLabel)
        input.onFocusChangeListener = FocusKeyboardListener(0, this)
        AlertDialog.Builder(this).setTitle(R.string.text).setCancelable(false).setView(input)
            .setPositiveButton(R.string.ok, InputDialogClickListener(this, input, 1))
            .setNegativeButton(R.string.cancel, DialogActionListener2(this, input, 1))
            .show()
    }

    /** The colour bar's channels: a move updates its label and the target colour; letting go renders it. */
    private val colorChannels = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Any bar other than red and green counts as blue.
            when (seekBar) {
                s_color_red -> colorRed = progress
                s_color_green -> colorGreen = progress
                else -> colorBlue = progress
            }
            tv_color_red.text = colorRed.toString()
            tv_color_green.text = colorGreen.toString()
            tv_color_blue.text = colorBlue.toString()
            val color = Color.rgb(colorRed, colorGreen, colorBlue)
            when (colorTarget) {
                "12" -> shapeColor = color
                "frame" -> backgroundColor = color
                else -> currentColor = color
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // This renders once, when the bar is let go. A render that is already running makes it
            // skip, so the last colour may wait for the next render.
            if (!isBusy()) RenderTask().execute()
        }
    }

    // ---- state changes

    /** Brightness and contrast were set: no filter stays selected; the render that follows applies them. */
    fun applyColorAdjustments() {
        selectedFilter = -1
    }
    fun resetAdjustments() = applyColorAdjustments()
    fun applyLevels() = applyColorAdjustments()

    fun applyInverse() = RenderTask().execute()

    /** Live re-render while a slider is dragged; skipped while one runs. */
    fun applyEffects() {
        if (!isBusy()) RenderTask().execute()
    }

    fun applyFilters() {
        selectedFilter = -1
    }

    /** Applies the background that the background buttons set. */
    fun applyBackground() {
        RenderTask().execute()
    }
    fun updateBackgroundButtons() = applyBackground()

    fun showLockedHint() = Toast.makeText(applicationContext, getString(R.string.locked_pack), Toast.LENGTH_SHORT).show()

    /** The background lives in the editor's fields: there is nothing more to keep. */
    fun saveState() {}

    fun applyFrameColor() {
        backgroundColor = Color.rgb(colorRed, colorGreen, colorBlue)
        RenderTask().execute()
    }

    /** Marks a pro item in use: a later save refuses it, since nothing here grants premium. */
    fun checkPro() {
        if (!premium) proLocked = true
    }
    fun clearButtons() = checkPro()
    fun loadProAssets() = checkPro()

    /** A free font replaces a pro one. */
    fun onFreeFontSelected() {
        proLocked = false
    }

    /** Restores the default shape settings. */
    fun resetShape() {
        rotation = 0f
        radius = 0f
        offsetX = 0f
        offsetY = 0f
        mirrored = false
    }
    fun resetTool() = resetShape()
    fun resetEditor() = resetShape()
    fun stopAnimation() = resetShape()

    fun resetShapeControls() {
        rotation = 0f
        interval = 200f
    }

    /** Marks the palette button of the chosen preset. */
    fun updateSelection() {
        for (button in shapeButtons) button!!.isSelected = button.text == presetName
    }

    /** The canvas of the canvas-wide shapes is the picture. */
    fun prepareCanvas() {
        canvasWidth = mWidth
        canvasHeight = mHeight
    }

    /** A player tag or a notification card goes over the plain picture: the effect is cleared. */
    fun preparePlayerText() {
        effectName = "0"
        effectCategory = "0"
    }
    fun clearEffects() = preparePlayerText()

    /** Renders the text after its settings changed. */
    fun updateText() = RenderTask().execute()
    fun updateSidebar() = updateText()
    fun applyTextTool() = updateText()

    /** Renders the glyph font's first glyph. */
    fun updateStatus() = RenderTask().execute()

    /** Prepares the aurora content (its colours) that the aurora effects and the packs use. */
    fun prepareAurora() {
        // Content that is already prepared is kept. "A1" is the first entry of the alpha table.
        if (loadedContent == null) loadedContent = paletteColors("A1")
    }

    /** Offers the loaded pack: the aurora pack dialog. */
    fun showLoadedContent() = ToolbarClickListener2(this, 23).onClick(iv_main)

    fun onBitmapError() = Toast.makeText(applicationContext, getString(R.string.bitmap_error), Toast.LENGTH_SHORT).show()

    // ---- draw mode

    /** The layer as draw mode found it, kept from the first stroke on so the strokes can be cleared. */
    private var layerBeforeStrokes: Bitmap? = null

    private fun chooseBrush(button: View, erase: Boolean) {
        draw_v.erasing = erase
        select("brush", button)
    }

    /** Makes sure the layer exists before the brush or eraser draws on it. */
    fun updateEffectBitmap() {
        // A copy of the picture is made only when there is no layer. An existing shape layer is
        // drawn on as it is.
        if (effectBitmap == null) effectBitmap = sourceBitmap
        // This is taken once, at the first stroke, as an immutable copy. clearStrokes copies it
        // back, and leaveDrawMode drops it.
        if (layerBeforeStrokes == null) layerBeforeStrokes = effectBitmap?.copy(Bitmap.Config.ARGB_8888, false)
    }

    /** Shows the layer again after a brush setting was reset. */
    fun redrawBrush() {
        updateEffectBitmap()
        iv_effect.setImageBitmap(effectBitmap)
    }

    /** Takes back every stroke of draw mode. */
    private fun clearStrokes() {
        // A mutable copy is taken so later strokes never change the kept snapshot. Without a
        // snapshot the layer stays as it is.
        layerBeforeStrokes?.let { layerBitmap = it.copy(Bitmap.Config.ARGB_8888, true) }
        iv_effect.setImageBitmap(layerBitmap)
    }

    /** Leaves draw mode: the drawing surface and the brush bar go. */
    private fun leaveDrawMode() {
        cl_draw.removeView(draw_v)
        panelIndex = 0
        // Dropping the snapshot means the next visit to draw mode keeps the layer it finds then.
        layerBeforeStrokes = null
        hsv_brush.visibility = View.GONE
        hideInfoIcons()
        hideLeftBar()
    }

    /** A copy of [bitmap] tinted with the main colour. */
    fun tintBitmap(bitmap: Bitmap): Bitmap = Renderer(this).tint(bitmap, currentColor)

    /**
     * The picture rendered from the state, in tones from black to [color]: black and white for white, a black canvas
     * for black. It starts from the state each time, so it never stacks on an earlier one.
     */
    fun renderBitmap(color: Int): Bitmap? = Renderer(this).let { renderer -> renderer.picture()?.let { renderer.duotone(it, color) } }
    fun createFilledBitmap(color: Int) = renderBitmap(color)

    fun saveResult() = SaveTask(this).execute()

    // ---- layers and packs (the dialogs' answers)

    /** Clears the drawing layer. */
    fun clearLayer() {
        layerBitmap = null
        iv_effect.setImageBitmap(null)
    }

    /** Flattens the picture and its layer into the base of a new layer. */
    fun newLayer() {
        val picture = mainBitmap ?: return
        // The copy keeps mainBitmap from being painted over.
        val flat = picture.copy(Bitmap.Config.ARGB_8888, true)
        layerBitmap?.let { Canvas(flat).drawBitmap(it, 0f, 0f, null) }
        bakedBitmap = flat
        // the adjustments, effect and background are in the flattened picture now: they start again
        brightness = if (appVariant == "NEON") 100f else 0f
        contrast = 1f
        inverted = false
        mirrored = false
        inverseMode = ""
        effectName = "0"
        backgroundMode = "standart"
        presetName = ""
        shapeName = "0"
        // The layer is in the flattened picture now, so it is dropped.
        clearLayer()
        RenderTask().execute()
    }

    /** Drops every flattened layer: the picture starts again from the picked image. */
    fun clearLayers() {
        bakedBitmap = null
        clearLayer()
        RenderTask().execute()
    }

    /** Applies the loaded pack's colours to the whole picture: a preset that holds with any group or effect. */
    fun applyPack() {
        // This does nothing until loadedContent holds an IntArray, as prepareAurora leaves it.
        val colors = loadedContent as? IntArray ?: return
        selectedPresetColors = colors
        presetName = PACK_PRESET
        RenderTask().execute()
    }

    /** Leaves the eraser background. */
    fun cancelEraser() {
        customBackground = false
        backgroundMode = "standart"
        RenderTask().execute()
    }

    fun EditorTask() = RenderTask()
    fun RedrawTask() = RenderTask()

    /**
     * Re-renders off the main thread: the picture (shown in iv_main) and the layer with the shape, the text and
     * the glow (shown in iv_effect).
     */
    @Suppress("DEPRECATION")
    inner class RenderTask : AsyncTask<Void, Void, Array<Bitmap?>>() {
        override fun onPreExecute() {
            // Counting on the main thread before the background starts makes isBusy true from
            // execute on. A counter, unlike a flag, stays true until the last of several
            // overlapping renders ends.
            runningTasks++
        }

        // A new Renderer on every run, so nothing carries over from an earlier render.
        override fun doInBackground(vararg params: Void?): Array<Bitmap?> = Renderer(this@EditorActivity).let { arrayOf(it.picture(), it.layer()) }

        override fun onPostExecute(result: Array<Bitmap?>) {
            runningTasks--
            val (picture, layer) = result
            // A null picture (no image picked) keeps the one on screen.
            if (picture != null) {
                mainBitmap = picture
                iv_main.setImageBitmap(picture)
            }
            // in draw mode the layer is the drawing
            if (panelIndex != 5) {
                // The layer is stored both as effectBitmap and as the last rendered shape.
                effectBitmap = layer
                sourceImage = layer
                iv_effect.setImageBitmap(layer)
            }
        }

        override fun onCancelled() {
            // Without this decrement, a cancelled task would leave isBusy true for good.
            runningTasks--
        }
    }

    private companion object {
        /** A colour from hue (degrees), saturation and value (0..1). */
        fun hsv(hue: Float, saturation: Float, value: Float): Int {
            // The hue is brought into 0..360 even when it is negative, then into sixths: -30 gives
            // 330, which is 5.5.
            val h = ((hue % 360f) + 360f) % 360f / 60f
            val v = value.coerceIn(0f, 1f)
            val c = v * saturation
            // x is the middle component, which rises and falls across each sector. At h 0.5 it is
            // c * 0.5.
            val x = c * (1 - Math.abs(h % 2 - 1))
            val (r, g, b) = when (h.toInt()) {
                0 -> Triple(c, x, 0f); 1 -> Triple(x, c, 0f); 2 -> Triple(0f, c, x)
                3 -> Triple(0f, x, c); 4 -> Triple(x, 0f, c); else -> Triple(c, 0f, x)
            }
            // m lifts all three components so the largest one equals v.
            val m = v - c
            // toInt truncates: a component of 1 gives 255, and 0.5 gives 127.
            return Color.rgb(((r + m) * 255).toInt(), ((g + m) * 255).toInt(), ((b + m) * 255).toInt())
        }
    }
}
