/*
 * Routes a toolbar button press to one of 29 editor actions, each written as an extension on
 * EditorActivity, so they read and write the activity's shared editing state directly. Every
 * action except applyTextFont first checks isBusy(); while it is true, the custom pack action
 * shows a loading toast and every other action does nothing. The actions change mode fields such
 * as currentStyle, pickStyle, currentPickMode, tvCyclePos and stepMode, show or hide tool buttons
 * and bars, and many start a RenderTask to redraw. The three style-cycling actions share one
 * pattern: pressing the same button again steps a position counter, while arriving from another
 * mode resets it. The palette actions rewire every style button with a new click listener, so the
 * palette opened last decides what those buttons do.
 */
package app.editor.listeners

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.renderscript.RenderScript
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.alrelin.red.EditorActivity
import com.alrelin.red.R
import kotlin.random.Random
import kotlin.random.nextInt

// Click handler shared by the editor's buttons; action selects which behaviour runs.
class ToolbarClickListener(
    private val activity: EditorActivity,
    private val action: Int,
) : View.OnClickListener {

    /**
     * The action is fixed when the listener is built. Values 0 to 28 each select one method, and
     * any other value, including a negative one, falls through to openSkinPalette. v is passed on
     * unchanged, and many of the methods cast it to Button or ImageButton, so for those actions
     * the listener must be attached to a view of that type or the cast throws.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.applyTextFont(v)
            1 -> activity.toggleColorInvert(v)
            2 -> activity.cycleStylingModes(v)
            3 -> activity.openTextDialog()
            4 -> activity.openFolderText(v)
            5 -> activity.openTextBar(v)
            6 -> activity.openWhiteTextBar(v)
            7 -> activity.selectNotificationText(v)
            8 -> activity.toggleEraserTool(v)
            9 -> activity.toggleBlurTool(v)
            10 -> activity.toggleGlowTool(v)
            11 -> activity.toggleLayerTool(v)
            12 -> activity.toggleAuroraTool(v)
            13 -> activity.openFolderFx(v)
            14 -> activity.openGradientBar(v)
            15 -> activity.openGradientProBar(v)
            16 -> activity.openTVBar(v)
            17 -> activity.cycleShiftStyle(v)
            18 -> activity.cycleRadialStyle(v)
            19 -> activity.cycleGridStyle(v)
            20 -> activity.openFrameColorBar(v)
            21 -> activity.applyTint(v)
            22 -> activity.applyBlackAndWhite(v)
            23 -> activity.saveToGallery(v)
            24 -> activity.openCustomPackDialog(v)
            25 -> activity.openColorBar(v)
            26 -> activity.openOuterPalette(v)
            27 -> activity.openLightPalette(v)
            28 -> activity.openBackPalette(v)
            else -> activity.openSkinPalette(v)
        }
    }

    /**
     * v must be a Button. Its typeface becomes customFont, so the glyph buttons below are drawn in
     * the font of the button that was pressed. Unlike every other action here, this one runs
     * without checking isBusy().
     */
    private fun EditorActivity.applyTextFont(v: View?) {
        val targetView: TextView = v as Button
        customFont = targetView.typeface
        currentStyle = "custom"
        val text = targetView.text
        // Each font button's label picks the nine sample glyphs shown on the glyph buttons.
        val fontLabels: Array<String?> = when (text) {
            "1" -> arrayOf("1", "2", "5", "6", "7", "8", "&", "*", "$")
            "^" -> arrayOf("^", "%", "0", "b", "x", "A", "D", "W", "S")
            "F" -> arrayOf("J", "@", "F", "C", "?", "d", "I", "M", "W")
            "G" -> arrayOf("h", "i", "m", "n", "j", "p", "G", "b", "d")
            "M" -> arrayOf("M", "N", "W", "I", "F", "D", "A", "V", "S")
            "I" -> arrayOf("Q", ":", ">", "4", "G", "S", "I", "J", "l")
            "D" -> arrayOf("%", "e", "C", "D", "s", "t", "@", "#", "$")
            "R" -> arrayOf("N", "R", "a", "r", "e", "T", "o", "D", "l")
            "n" -> arrayOf("M", ".", "n", "N", "m", "e", "=", "w", "-")
            "," -> arrayOf("]", "}", "c", "b", ",", "<", "(", "+", "r")
            "U" -> arrayOf("p", "P", "^", "*", "X", "_", "q", "z", "U")
            "/" -> arrayOf("i", "x", "/", "`", "@", "%", "&", "?", "R")
            "o" -> arrayOf("w", "W", "o", "-", "!", "#", "$", "R", "[")
            "u" -> arrayOf("[", "]", "p", "n", "m", "u", "U", "o", ";")
            "0" -> arrayOf("2", "4", "$", "9", "0", ")", "C", "h", "m")
            "c" -> arrayOf("a", "A", "d", "D", "b", "B", "i", "c", "s")
            "-" -> arrayOf("q", "*", "-", "y", "Y", "J", "z", "j", "k")
            "%" -> arrayOf("H", "1", "5", "%", "=", "7", "^", "_", "8")
            "&" -> arrayOf("1", "!", "@", "3", "%", "&", "*", "(", "c")
            "K" -> arrayOf("W", "E", "R", "U", "K", "J", "G", "F", "D")
            "V" -> arrayOf("Z", "V", "<", ".", ">", "/", "C", "x", "v")
            "p" -> arrayOf("d", "f", "j", "x", "l", "p", "b", "o", "i")
            "H" -> arrayOf("F", "M", "C", "U", "E", "O", "H", "D", "Z")
            "x" -> arrayOf("q", "p", "i", "c", "s", "d", ";", "h", "x")
            "A" -> arrayOf("w", "u", "v", "p", "s", "j", "k", "o", "A")
            "j" -> arrayOf("a", "y", "i", "o", "p", "f", "b", "h", "j")
            "B" -> arrayOf("A", "C", "l", "B", "a", "w", "z", "x", "v")
            "g" -> arrayOf("g", "p", "m", "@", "W", "5", "R", "G", "B")
            "S" -> arrayOf("S", "T", "B", "P", "C", "Q", "M", "H", "E")
            "t" -> arrayOf("t", "F", "X", "o", "D", "W", "L", "6", "N")
            "k" -> arrayOf("4", "M", "A", "k", "E", "q", "U", "P", "y")
            "f" -> arrayOf("f", "m", "l", "Z", "w", "r", "s", "G", "F")
            else -> arrayOfNulls(9)
        }
        // Loops over labelViews but reads fontLabels[i], and fontLabels always has exactly nine
        // entries, so labelViews must not have more than nine.
        for (i in labelViews.indices) {
            labelViews[i]!!.typeface = customFont
            labelViews[i]!!.text = fontLabels[i]
        }
        resetSelection()
        // The first glyph of the chosen set becomes the current label. For example, the "1" button
        // gives "1" and the "F" button gives "J".
        currentLabel = fontLabels[0]!!
        highlightButton(ib_shapes, normalColor, selectedColor)
        hsv_shape_custom.visibility = View.VISIBLE
        hsv_shape_custom.smoothScrollTo(0, 0)
        animateBar(hsv_shape_custom)
        // Both size fields start at 200, the same as openTextBar. White text starts at 400 and
        // notification text at 150.
        textSize = 200f
        currentSize = 200f
        isCustomFont = true
        stepMode = 0
        updateStatus()
        drawCenter = true
        forceRedraw = true
        ib_bg.visibility = View.VISIBLE
        // The glow button is shown only under the NEON theme. Under any other theme its visibility
        // is left as it was.
        if (currentTheme == "NEON") {
            ib_glow.visibility = View.VISIBLE
        }
        ib_gest.visibility = View.VISIBLE
        ib_move.visibility = View.VISIBLE
        refreshFilters()
        ib_i_rotate.visibility = View.VISIBLE
        ib_i_mirror.visibility = View.VISIBLE
        ib_i_stroke.visibility = View.VISIBLE
        ib_i_inverse.visibility = View.VISIBLE
        ib_i_grid.visibility = View.VISIBLE
        ib_i_glowmode.visibility = View.VISIBLE
        // Runs after every visibility change above, so the preview sees the final set of visible
        // tool buttons.
        refreshPreview()
    }

    /**
     * Flips isInvertMode either way. The fill colour is reset to black on every press, whichever
     * direction the flip went, and then a render starts.
     */
    private fun EditorActivity.toggleColorInvert(v: View?) {
        if (!isBusy()) {
            setToolActive(v as ImageButton, true)
            if (isInvertMode) isInvertMode = false else isInvertMode = true
            currentFillColor = Color.BLACK
            RenderTask().execute()
        }
    }

    /**
     * stepMode steps 0, 1, 2, 3 and back to 0. It wraps only when it is exactly 3.
     */
    private fun EditorActivity.cycleStylingModes(v: View?) {
        if (!isBusy()) {
            if (stepMode != 3) {
                stepMode += 1
            } else {
                stepMode = 0
            }
            // The RenderScript context is created lazily on first use and kept on the activity.
            // The blur, glow and aurora tools use the same null check, so at most one is created
            // while the field stays set.
            if (renderScript == null) {
                renderScript = RenderScript.create(this@cycleStylingModes)
            }
            RenderTask().execute()
        }
    }

    /**
     * Shows a dialog with an editor prefilled with currentInputText. The dialog is not cancelable,
     * so only the OK or Cancel button closes it, and both listeners receive the EditText so they
     * can read what was typed.
     */
    private fun EditorActivity.openTextDialog() {
        if (!isBusy()) {
            val editText = EditText(this@openTextDialog)
            editText.gravity = Gravity.CENTER_HORIZONTAL
            editText.setText(currentInputText)
            editText.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
            editText.onFocusChangeListener = FocusKeyboardListener(1, this@openTextDialog)
            // Input is limited to 999 characters.
            editText.filters = arrayOf(
                InputFilter.LengthFilter(999)
            )
            editText.setLines(1)
            editText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            // This assignment replaces the inputType set a few lines earlier, so the field ends up
            // as plain text with sentence capitalisation. setSingleLine(false), called after it,
            // is what allows more than one line.
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            editText.setSingleLine(false)
            editText.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
            // Cursor goes to the end of the preloaded text. The text was set before the length
            // filter, so the index always lies within its length.
            editText.setSelection(currentInputText.length)
            AlertDialog.Builder(this@openTextDialog).setTitle(getString(R.string.text))
                .setCancelable(false).setView(editText)
                .setPositiveButton(getString(R.string.ok),
                    InputDialogClickListener(this@openTextDialog, editText, 0)
                ).setNegativeButton(
                    getString(R.string.cancel),
                    DialogActionListener2(this@openTextDialog, editText, 1)
                ).show()
        }
    }

    /**
     * Opens the text folder bar with activeLayer set to 4. The extra buttons below appear only
     * when currentStyle contains "text", which covers every text style set in this class: "text",
     * "white_text", "noti_text", "solid_text" and "glow_text".
     */
    private fun EditorActivity.openFolderText(v: View?) {
        if (!isBusy()) {
            activeLayer = 4
            resetSelection()
            stepMode = 0
            highlightButton(v as ImageButton, normalColor, selectedColor)
            hsv_folder_text.visibility = View.VISIBLE
            hsv_folder_text.smoothScrollTo(0, 0)
            animateBar(hsv_folder_text)
            if (currentStyle.contains("text")) {
                drawCenter = true
                forceRedraw = true
                // Under NEON the glow button is hidden for glow_text and shown for the other text
                // styles. Under other themes it is left untouched.
                if ((currentStyle == "glow_text") && (currentTheme == "NEON")) {
                    ib_glow.visibility = View.GONE
                } else if (currentTheme == "NEON") {
                    ib_glow.visibility = View.VISIBLE
                }
                ib_bg.visibility = View.VISIBLE
                ib_gest.visibility = View.VISIBLE
                ib_move.visibility = View.VISIBLE
            }
        }
    }

    /**
     * v must be an ImageButton when the reset branch runs. The reset applies whenever the style is
     * not "text" or isCustomFont is false. For example, after applyTextFont the style is "custom",
     * so the reset still happens.
     */
    private fun EditorActivity.openTextBar(v: View?) {
        if (!isBusy()) {
            resetSelection()
            highlightButton(ib_text, normalColor, selectedColor)
            hsv_text.visibility = View.VISIBLE
            animateBar(hsv_text)
            // The reset restores size 200, angle -30 and no mirroring on any axis. It also returns
            // moveMode and its icon to the XY move state.
            if ((currentStyle != "text") || !isCustomFont) {
                currentStyle = "text"
                selectTextButton(v as ImageButton)
                textSize = 200f
                currentSize = 200f
                currentAngle = -30.0f
                isMirrorX = false
                isMirrorY = false
                isMirrorZ = false
                moveMode = 0
                ib_move.setImageDrawable(getApplicationContext().getDrawable(R.drawable.ic_move_xy))
                hsv_shapes.smoothScrollTo(0, 0)
            } else if (textFont == Typeface.create("sans-serif", Typeface.BOLD)) {
                selectFontButton(b_font3)
                hsv_shapes.smoothScrollTo(0, 0)
            }
            // Set after both branches, so a second press while the style is still "text" always
            // takes the else-if branch instead of the reset.
            isCustomFont = true
            updateSidebar()
        }
    }

    /**
     * Opens the same text bar as openTextBar, but for the "white_text" style.
     */
    private fun EditorActivity.openWhiteTextBar(v: View?) {
        if (!isBusy()) {
            resetSelection()
            highlightButton(ib_text, normalColor, selectedColor)
            hsv_text.visibility = View.VISIBLE
            animateBar(hsv_text)
            // The current setup is kept only when the style is already white_text, textShift is 0
            // and no custom font is active. Any other case resets to size 400 and clears
            // isCustomFont and textShift, so an immediate second press meets the keep condition.
            when {
                (currentStyle == "white_text") && (textShift == 0.0f) && !isCustomFont ->
                    if (textFont == Typeface.create("sans-serif", Typeface.BOLD)) {
                        selectFontButton(b_font3)
                        hsv_shapes.smoothScrollTo(0, 0)
                    }

                else -> {
                    currentStyle = "white_text"
                    selectTextButton(v as ImageButton)
                    textSize = 400f
                    currentSize = 400f
                    isMirrorX = false
                    isMirrorY = false
                    isMirrorZ = false
                    isCustomFont = false
                    textShift = 0.0f
                    moveMode = 0
                    ib_move.setImageDrawable(getApplicationContext().getDrawable(R.drawable.ic_move_xy))
                    hsv_shapes.smoothScrollTo(0, 0)
                }
            }
            updateSidebar()
        }
    }

    /**
     * Size, label and move mode are reset only when switching into "noti_text". Repeated presses
     * keep the current settings but still clear effects and start a new render.
     */
    private fun EditorActivity.selectNotificationText(v: View?) {
        if (!isBusy()) {
            resetSelection()
            clearEffects()
            highlightButton(ib_text, normalColor, selectedColor)
            if (currentStyle != "noti_text") {
                currentStyle = "noti_text"
                selectTextButton(v as ImageButton)
                textSize = 150f
                currentSize = 150f
                // The label is always reset to this fixed default text when entering the style.
                notificationLabel = "Notification"
                moveMode = 0
                ib_move.setImageDrawable(getApplicationContext().getDrawable(R.drawable.ic_move_xy))
            }
            RenderTask().execute()
            drawCenter = true
            forceRedraw = true
            ib_bg.visibility = View.VISIBLE
            if (currentTheme == "NEON") {
                ib_glow.visibility = View.VISIBLE
            }
            ib_gest.visibility = View.VISIBLE
            ib_move.visibility = View.VISIBLE
            refreshFilters()
            ib_i_rotate.visibility = View.VISIBLE
            ib_i_inverse.visibility = View.VISIBLE
            ib_i_edit_text.visibility = View.VISIBLE
            ib_i_edit_text2.visibility = View.VISIBLE
            refreshPreview()
        }
    }

    /**
     * The eraser differs from the blur, glow and aurora tools in three ways: it sets isEraser,
     * hides the background button, and never calls saveState.
     */
    private fun EditorActivity.toggleEraserTool(v: View?) {
        if (!isBusy()) {
            isEraser = true
            backgroundMode = "eraser"
            auroraPreset = 0
            // backgroundStrength is 50 for the eraser, 0 for blur and glow, 100 for aurora.
            backgroundStrength = 50f
            ib_bg.visibility = View.GONE
            applyBackground()
            setToolActive(v as ImageButton, true)
            activateTool(v)
        }
    }

    /**
     * The four tool methods apply the background mode before calling setToolActive and
     * activateTool.
     */
    private fun EditorActivity.toggleBlurTool(v: View?) {
        if (!isBusy()) {
            isEraser = false
            if (renderScript == null) {
                renderScript = RenderScript.create(this@toggleBlurTool)
            }
            backgroundMode = "blur"
            auroraPreset = 0
            backgroundStrength = 0.0f
            ib_bg.visibility = View.VISIBLE
            applyBackground()
            setToolActive(v as ImageButton, true)
            activateTool(v)
            // isActive is read after activateTool, so state is saved only if the tool is active
            // once that call returns.
            if (isActive) {
                saveState()
            }
        }
    }

    /**
     * Same sequence as the blur tool, with the mode set to "glow".
     */
    private fun EditorActivity.toggleGlowTool(v: View?) {
        if (!isBusy()) {
            isEraser = false
            if (renderScript == null) {
                renderScript = RenderScript.create(this@toggleGlowTool)
            }
            backgroundMode = "glow"
            auroraPreset = 0
            backgroundStrength = 0.0f
            ib_bg.visibility = View.VISIBLE
            applyBackground()
            setToolActive(v as ImageButton, true)
            activateTool(v)
            if (isActive) {
                saveState()
            }
        }
    }

    /**
     * Has three outcomes. When the tool is neither locked nor active and isProVersion is false, a
     * layer dialog opens. When neither locked nor active but isProVersion is true, the lockbypro
     * toast appears. When locked or already active, the locked_pack toast appears.
     */
    private fun EditorActivity.toggleLayerTool(v: View?) {
        if (!isBusy()) {
            val context: Context
            val messageId: Int
            if (!isLocked && !isActive) {
                if (!isProVersion) {
                    // The Cancel button has no listener, so it only dismisses the dialog.
                    AlertDialog.Builder(this@toggleLayerTool).setMessage(
                        getString(R.string.layers)
                    ).setCancelable(false).setPositiveButton(
                        getString(R.string.new_layer), ConfirmListener(this@toggleLayerTool, 2)
                    ).setNegativeButton(
                        getString(R.string.clear_layers), DeclineListener(this@toggleLayerTool, 3)
                    ).setNeutralButton(getString(R.string.cancel), null).show()
                    // Returning here skips the toast shared by the other two outcomes.
                    return
                }
                context = getApplicationContext()
                messageId = R.string.lockbypro
            } else {
                context = getApplicationContext()
                messageId = R.string.locked_pack
            }
            Toast.makeText(context, getString(messageId), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * prepareAurora() runs before the mode and its numbers are set.
     */
    private fun EditorActivity.toggleAuroraTool(v: View?) {
        if (!isBusy()) {
            isEraser = false
            if (renderScript == null) {
                renderScript = RenderScript.create(this@toggleAuroraTool)
            }
            prepareAurora()
            backgroundMode = "aurora"
            // Aurora starts at step 4 with softness 70, unlike the other tools which start at step 0.
            auroraPreset = 4
            backgroundSoftness = 70f
            backgroundStrength = 100f
            ib_bg.visibility = View.VISIBLE
            applyBackground()
            setToolActive(v as ImageButton, true)
            activateTool(v)
        }
    }

    /**
     * Same pattern as openFolderText, but with layer 2, no text-style checks, and resetSelection
     * called before the layer is changed.
     */
    private fun EditorActivity.openFolderFx(v: View?) {
        if (!isBusy()) {
            resetSelection()
            activeLayer = 2
            highlightButton(v as ImageButton, normalColor, selectedColor)
            hsv_folder_fx.visibility = View.VISIBLE
            hsv_folder_fx.smoothScrollTo(0, 0)
            animateBar(hsv_folder_fx)
        }
    }

    /**
     * Sets up the custom effect bar for pickStyle "Gradient", which the three cycle methods treat
     * the same as "Solid". Each effect label becomes GD plus its index from 1, for example GD1,
     * GD2 and so on.
     */
    private fun EditorActivity.openGradientBar(v: View?) {
        if (!isBusy()) {
            resetSelection()
            highlightButton(ib_fx, normalColor, selectedColor)
            selectStyleButton(b_fxCS1)
            pickStyle = "Gradient"
            currentFillColor = Color.BLACK
            currentBlendMode = "z"
            for ((i, fx) in fxLabels.withIndex()) {
                fx!!.text = "GD${i + 1}"
            }
            hsv_fx_custom.visibility = View.VISIBLE
            hsv_fx_custom.smoothScrollTo(0, 0)
            ib_bg.visibility = View.VISIBLE
            animateBar(hsv_fx_custom)
            // Runs b_fxCS1's click listener once the bar is set up. pickStyle has to be assigned
            // first, because the cycle handlers branch on it.
            b_fxCS1.callOnClick()
        }
    }

    /**
     * Uses pickStyle "SmartPro", so each later press of a cycle button picks a random palette.
     * Labels become HP1, HP2 and so on.
     */
    private fun EditorActivity.openGradientProBar(v: View?) {
        if (!isBusy()) {
            resetSelection()
            clearButtons()
            highlightButton(ib_fx, normalColor, selectedColor)
            selectStyleButton(b_fxCS1)
            pickStyle = "SmartPro"
            currentFillColor = Color.BLACK
            currentBlendMode = "z"
            for ((i, fx) in fxLabels.withIndex()) {
                fx!!.text = "HP${i + 1}"
            }
            hsv_fx_custom.visibility = View.VISIBLE
            hsv_fx_custom.smoothScrollTo(0, 0)
            ib_bg.visibility = View.VISIBLE
            // currentAlpha is 0 under every theme except NEON, where it is 100. contrast is reset
            // to 1.
            currentAlpha = if (currentTheme != "NEON") 0.0f else 100.0f
            contrast = 1.0f
            animateBar(hsv_fx_custom)
            b_fxCS1.callOnClick()
        }
    }

    /**
     * Same setup with pickStyle "TV" and labels TV1, TV2 and so on. These share the label views
     * with the other two effect bars, overwriting their text.
     */
    private fun EditorActivity.openTVBar(v: View?) {
        if (!isBusy()) {
            resetSelection()
            clearButtons()
            highlightButton(ib_fx, normalColor, selectedColor)
            selectStyleButton(b_fxCS1)
            pickStyle = "TV"
            currentFillColor = Color.BLACK
            currentBlendMode = "z"
            for ((i, fx) in fxLabels.withIndex()) {
                fx!!.text = "TV${i + 1}"
            }
            hsv_fx_custom.visibility = View.VISIBLE
            hsv_fx_custom.smoothScrollTo(0, 0)
            ib_bg.visibility = View.VISIBLE
            animateBar(hsv_fx_custom)
            b_fxCS1.callOnClick()
        }
    }

    /**
     * Every branch of this method except SmartPro and Smart depends on currentPickMode. For a
     * pickStyle that no branch matches, such as "0" set by openColorBar, only stepMode and the
     * button selection change before the render.
     */
    private fun EditorActivity.cycleShiftStyle(v: View?) {
        if (!isBusy()) {
            stepMode = 0
            selectStyleButton(v as Button)
            when (pickStyle) {
                "SmartPro" -> {
                    currentBlendMode = "z"; currentFillColor = Color.BLACK; currentPickMode = "gradient"
                    // Picks one of 13 prefixes and appends a digit 1..9, so paletteName ranges over
                    // 117 values such as "OR4"; tvCyclePos is drawn from 0..7 inclusive because
                    // nextInt with an IntRange includes both ends.
                    paletteName = arrayOf("M", "A", "O", "IN", "U", "L", "OR", "B", "SW", "GR", "ST", "DS", "SK")[Random.nextInt(0..12)] + Random.nextInt(1..9)
                    effectSize = 999f; tvCyclePos = Random.nextInt(0..7); currentSize = effectSize
                }
                "FX" -> if (currentPickMode == "shift") {
                    // Within "shift", tvCyclePos steps 0, 1, 2, 3 and back to 0. The first press
                    // from another mode enters at 0 and hides the background button.
                    if (tvCyclePos == 3) tvCyclePos = 0 else tvCyclePos += 1
                    currentBlendMode = "z"
                } else { tvCyclePos = 0; currentPickMode = "shift"; ib_bg.visibility = View.GONE }
                "TV" -> {
                    if (currentPickMode == "tv2") {
                        // Toggles tvCyclePos between 0 and 1 while in "tv2". The grid steps are
                        // zeroed on every TV press.
                        if (tvCyclePos == 1) tvCyclePos = 0 else tvCyclePos = 1
                        currentBlendMode = "z"
                    } else { tvCyclePos = 0; currentPickMode = "tv2"; ib_bg.visibility = View.VISIBLE }
                    gridStepX = 0; gridStepY = 0
                }
                "Smart" -> {
                    currentBlendMode = "z"; currentFillColor = Color.BLACK; currentPickMode = "gradient"
                    // Like SmartPro, but only 4 prefixes are used, giving 36 possible names such
                    // as "A7".
                    paletteName = arrayOf("M", "A", "O", "IN")[Random.nextInt(0..3)] + Random.nextInt(1..9)
                    effectSize = 999f; tvCyclePos = Random.nextInt(0..7); currentSize = effectSize
                }
                "Solid", "Gradient" -> {
                    if (currentPickMode == "gradient2") {
                        // Entry into "gradient2" starts at position 4, and each repeat press steps
                        // 5, 6, 7, 0, 1 and so on.
                        if (tvCyclePos == 7) tvCyclePos = 0 else tvCyclePos += 1
                        currentBlendMode = "z"
                    } else { tvCyclePos = 4; currentPickMode = "gradient2" }
                    ib_gest.visibility = View.VISIBLE; effectSize = 500f; currentSize = 500f; forceRedraw = true
                }
                "GradientPro" -> {
                    // Steps tvCyclePos only while paletteName is still "L1" from an earlier press of
                    // this button and tvCyclePos is below 7; otherwise it restarts at 0, and
                    // paletteName is then set to "L1".
                    if (paletteName == "L1" && tvCyclePos != 7) tvCyclePos += 1 else tvCyclePos = 0
                    currentBlendMode = "z"; currentFillColor = Color.BLACK; currentPickMode = "2"; paletteName = "L1"
                }
                "Aurora" -> if (currentPickMode == "auroraTV") {
                    // While in "auroraTV" the position toggles between 0 and 1; entering the mode
                    // starts at 0.
                    if (tvCyclePos == 1) tvCyclePos = 0 else tvCyclePos = 1
                    currentBlendMode = "z"
                } else { tvCyclePos = 0; currentPickMode = "auroraTV" }
            }
            RenderTask().execute()
        }
    }

    /**
     * Same structure as cycleShiftStyle. Here only the TV branch cycles through currentPickMode;
     * FX and Solid/Gradient set a fixed mode each time.
     */
    private fun EditorActivity.cycleRadialStyle(v: View?) {
        if (!isBusy()) {
            stepMode = 0
            selectStyleButton(v as Button)
            when (pickStyle) {
                "SmartPro" -> {
                    currentBlendMode = "z"; currentFillColor = Color.BLACK; currentPickMode = "gradient"
                    paletteName = arrayOf("M", "A", "O", "IN", "U", "L", "OR", "B", "SW", "GR", "ST", "DS", "SK")[Random.nextInt(0..12)] + Random.nextInt(1..9)
                    effectSize = 999f; tvCyclePos = Random.nextInt(0..7); currentSize = effectSize
                }
                "FX" -> {
                    // Every FX press sets "pixel" again, with no cycling, and fixes the effect
                    // size at 100.
                    currentPickMode = "pixel"; ib_bg.visibility = View.GONE; ib_gest.visibility = View.VISIBLE
                    effectSize = 100f; currentSize = 100f; forceRedraw = true
                }
                "TV" -> {
                    // Toggles tvCyclePos between 0 and 1 while in "tvAu". Entering the mode starts
                    // at 0 and hides the background button.
                    if (currentPickMode == "tvAu") {
                        if (tvCyclePos == 1) tvCyclePos = 0 else tvCyclePos = 1
                        currentBlendMode = "z"
                    } else { tvCyclePos = 0; currentPickMode = "tvAu"; ib_bg.visibility = View.GONE }
                    gridStepX = 0; gridStepY = 0
                }
                "Smart" -> {
                    currentBlendMode = "z"; currentFillColor = Color.BLACK; currentPickMode = "gradient"
                    paletteName = arrayOf("M", "A", "O", "IN")[Random.nextInt(0..3)] + Random.nextInt(1..9)
                    effectSize = 999f; tvCyclePos = Random.nextInt(0..7); currentSize = effectSize
                }
                "Solid", "Gradient" -> {
                    // Radial mode uses effect size 1000, larger than the 500 used by the shift
                    // button's gradient mode.
                    currentPickMode = "radial"; ib_gest.visibility = View.VISIBLE
                    drawCenter = true; forceRedraw = true; effectSize = 1000f; currentSize = 1000f
                    gridStepX = 0; gridStepY = 0
                }
                "GradientPro" -> {
                    // Same rule as the shift button, keyed on the "L8" that paletteName is set to.
                    if (paletteName == "L8" && tvCyclePos != 7) tvCyclePos += 1 else tvCyclePos = 0
                    currentBlendMode = "z"; currentFillColor = Color.BLACK; currentPickMode = "5"; paletteName = "L8"
                }
                "Aurora" -> { currentPickMode = "auroraC2"; currentBlendMode = "z" }
            }
            RenderTask().execute()
        }
    }

    /**
     * Same structure again. Only TV cycles through currentPickMode, using "waveAu"; GradientPro
     * cycles on paletteName, keyed on "O7".
     */
    private fun EditorActivity.cycleGridStyle(v: View?) {
        if (!isBusy()) {
            stepMode = 0
            selectStyleButton(v as Button)
            when (pickStyle) {
                "SmartPro" -> {
                    currentBlendMode = "z"; currentFillColor = Color.BLACK; currentPickMode = "gradient"
                    paletteName = arrayOf("M", "A", "O", "IN", "U", "L", "OR", "B", "SW", "GR", "ST", "DS", "SK")[Random.nextInt(0..12)] + Random.nextInt(1..9)
                    effectSize = 999f; tvCyclePos = Random.nextInt(0..7); currentSize = effectSize
                }
                "FX" -> { currentPickMode = "grid"; ib_bg.visibility = View.VISIBLE }
                "TV" -> {
                    // While in "waveAu", tvCyclePos toggles between 0 and 1.
                    if (currentPickMode == "waveAu") {
                        if (tvCyclePos == 1) tvCyclePos = 0 else tvCyclePos = 1
                        currentBlendMode = "z"
                    } else { tvCyclePos = 0; currentPickMode = "waveAu"; ib_bg.visibility = View.GONE }
                    gridStepX = 0; gridStepY = 0
                }
                "Smart" -> {
                    currentBlendMode = "z"; currentFillColor = Color.BLACK; currentPickMode = "gradient"
                    paletteName = arrayOf("M", "A", "O", "IN")[Random.nextInt(0..3)] + Random.nextInt(1..9)
                    effectSize = 999f; tvCyclePos = Random.nextInt(0..7); currentSize = effectSize
                }
                "Solid", "Gradient" -> { currentPickMode = "aurora1"; currentBlendMode = "z" }
                "GradientPro" -> {
                    // Same rule as the shift button, keyed on the "O7" that paletteName is set to.
                    if (paletteName == "O7" && tvCyclePos != 7) tvCyclePos += 1 else tvCyclePos = 0
                    currentBlendMode = "z"; currentFillColor = Color.BLACK; currentPickMode = "7"; paletteName = "O7"
                }
                "Aurora" -> { currentPickMode = "auroraC4"; currentBlendMode = "z" }
            }
            RenderTask().execute()
        }
    }

    /**
     * v must be an ImageButton. A single target value makes the animator start from the bar's
     * current translationX and slide to 0 over 100 ms.
     */
    private fun EditorActivity.openFrameColorBar(v: View?) {
        if (!isBusy()) {
            setToolActive(v as ImageButton, true)
            Toast.makeText(getApplicationContext(), getString(R.string.bg_color), Toast.LENGTH_SHORT).show()
            ll_frameBar.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(ll_frameBar, "translationX", 0.0f).let { animator ->
                animator.duration = 100L
                animator.start()
            }
        }
    }

    private fun EditorActivity.applyTint(v: View?) {
        if (!isBusy()) {
            // originalBitmap must be non-null. The tint is always applied to the original, not to
            // mainBitmap, so repeated presses give the same image rather than stacking.
            mainBitmap = tintBitmap(originalBitmap!!)
            iv_main.setImageBitmap(mainBitmap)
        }
    }

    private fun EditorActivity.applyBlackAndWhite(v: View?) {
        if (!isBusy()) {
            // renderBitmap must return a non-null bitmap; its result replaces mainBitmap and is
            // shown at once.
            mainBitmap = renderBitmap(Color.WHITE)!!
            iv_main.setImageBitmap(mainBitmap)
        }
    }

    private fun EditorActivity.saveToGallery(v: View?) {
        if (!isBusy()) {
            saveResult()
        }
    }

    /**
     * When the activity is busy or customPack has not been set, a loading toast is shown instead
     * of the dialog.
     */
    private fun EditorActivity.openCustomPackDialog(v: View?) {
        if (isBusy() || customPack == null) {
            Toast.makeText(
                getApplicationContext(),
                getString(R.string.loading),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            AlertDialog.Builder(this@openCustomPackDialog).setTitle(
                getString(R.string.custom_pack)
            ).setMessage(getString(R.string.custom_all)).setCancelable(false).setPositiveButton(
                getString(R.string.yes), DeclineListener(this@openCustomPackDialog, 1)
            ).setNegativeButton(
                getString(R.string.no), DismissListener(this@openCustomPackDialog, 0)
            ).show()
        }
    }

    /**
     * Returns the editor to the colour filter bar. SmartPro, Smart and GradientPro styles are
     * dropped back to "0", as is any pick mode containing "urora", such as "auroraTV" or
     * "aurora1".
     */
    private fun EditorActivity.openColorBar(v: View?) {
        if (!isBusy()) {
            resetSelection()
            // Highlighting uses selectedColor as it was before this call, since selectedColor is
            // only set to red further down.
            highlightButton(ib_color, normalColor, selectedColor)
            hsv_filter.visibility = View.VISIBLE
            hsv_filter.smoothScrollTo(0, 0)
            animateBar(hsv_filter)
            if (pickStyle == "Smart" || pickStyle == "SmartPro" || pickStyle == "GradientPro") {
                pickStyle = "0"
                currentPickMode = "0"
            }
            // currentStyle is reset only when no custom source is loaded.
            if (customSource == null) {
                currentStyle = "0"
            }
            if (currentPickMode.contains("urora")) {
                currentPickMode = "0"
            }
            refreshFilters()
            shapeGroup = "0"
            paletteName = "F1"
            selectedColor = Color.RED
            currentFillColor = Color.WHITE
            // stepMode 2 drops to 1, and when that happens white_text is left unchanged. Otherwise
            // a white_text style becomes "solid_text". For example, with stepMode 0 and style
            // white_text, the style becomes solid_text, which then keeps the four extra buttons
            // hidden.
            if (stepMode == 2) {
                stepMode = 1
            } else if (currentStyle == "white_text") {
                currentStyle = "solid_text"
            }
            // The angle, brightness, contrast and reverse buttons appear only in step 0, outside
            // Solid and solid_text.
            if (stepMode == 0 && pickStyle != "Solid" && currentStyle != "solid_text") {
                ib_i_angle.visibility = View.VISIBLE
                ib_i_brightness.visibility = View.VISIBLE
                ib_i_contrast.visibility = View.VISIBLE
                ib_i_reverse.visibility = View.VISIBLE
                refreshPreview()
            }
            RenderTask().execute()
        }
    }

    /**
     * Each style button i is tinted with outerColors[i], so the colour array needs at least as
     * many entries as styleButtons. Unlike the other three palette actions, this one does not call
     * clearButtons first.
     */
    private fun EditorActivity.openOuterPalette(v: View?) {
        if (!isBusy()) {
            resetSelection()
            shapeGroup = "O"
            for (i in styleButtons.indices) {
                tintButton(styleButtons[i]!!, normalColor, outerColors[i])
                // Replaces any listener set by an earlier palette, so presses now go to a colour
                // preset listener for this palette.
                styleButtons[i]!!.setOnClickListener(ColorPresetListener(this@openOuterPalette, i, 2))
            }
            updateButtonGrid()
        }
    }

    /**
     * Same as the outer palette, after clearButtons(), with lightColors and preset group 5.
     */
    private fun EditorActivity.openLightPalette(v: View?) {
        if (!isBusy()) {
            resetSelection()
            clearButtons()
            shapeGroup = "L"
            for (i in styleButtons.indices) {
                tintButton(styleButtons[i]!!, normalColor, lightColors[i])
                styleButtons[i]!!.setOnClickListener(ColorPresetListener(this@openLightPalette, i, 5))
            }
            updateButtonGrid()
        }
    }

    /**
     * Tints with backColors, but attaches ButtonSelectListener instead of a colour preset
     * listener.
     */
    private fun EditorActivity.openBackPalette(v: View?) {
        if (!isBusy()) {
            resetSelection()
            clearButtons()
            shapeGroup = "B"
            for (i in styleButtons.indices) {
                tintButton(styleButtons[i]!!, normalColor, backColors[i])
                styleButtons[i]!!.setOnClickListener(ButtonSelectListener(this@openBackPalette, i, 1))
            }
            updateButtonGrid()
        }
    }

    /**
     * Tints with skinColors and attaches ShapeClickListener to each button under shape group "SK".
     */
    private fun EditorActivity.openSkinPalette(v: View?) {
        if (!isBusy()) {
            resetSelection()
            clearButtons()
            shapeGroup = "SK"
            for (i in styleButtons.indices) {
                tintButton(styleButtons[i]!!, normalColor, skinColors[i])
                styleButtons[i]!!.setOnClickListener(ShapeClickListener(this@openSkinPalette, i, 1))
            }
            updateButtonGrid()
        }
    }
}
