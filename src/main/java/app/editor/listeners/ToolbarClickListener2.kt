/*
 * Turns each toolbar tap into a change to the shared editor state held on EditorActivity. The
 * listener reads only its own fixed action code and the activity's fields and views; it keeps no
 * state of its own. Most codes follow the same order: check isBusy, write fields such as
 * effectPack, effectName, effectVariant or backgroundMode, and then either start a new RenderTask
 * or open a panel or dialog that acts on those fields later. Several codes read a value written by
 * an earlier tap, such as effectName or effectPreset, so repeated taps cycle through variants.
 * Codes 26 to 28 and any other code rebind the shape buttons through the private helpers.
 */
package app.editor.listeners

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.renderscript.RenderScript
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import callbacks.ReviewFlowListener
import com.google.android.play.core.review.ReviewManagerFactory
import com.alrelin.red.EditorActivity
import com.alrelin.red.R

/**
 * Dispatches a toolbar tap by the fixed action code given at construction. Codes 7 and 24 run while
 * activity.isBusy() is true, and code 23 then only shows the loading toast; every other code is
 * ignored, so that taps cannot start a second render or change state mid-render. Any code outside
 * 0..28 falls through to applyGrShapes.
 */
class ToolbarClickListener2(val activity: EditorActivity, val action:Int) : View.OnClickListener {
    /**
     * Codes 0, 5, 6, 8 to 12, 17, 19, 20 and 25 cast view to ImageButton or Button. A listener
     * built with one of those codes must be attached to a view of that type. A null or other view
     * throws ClassCastException at the cast.
     */
    override fun onClick(view: View?) {
        when(action) {
        0 -> {
            // This check recurs in nearly every branch and in the helpers. It is tested again on
            // each tap and holds no lock, so the guard holds only because the UI delivers taps one
            // at a time.
            if (!activity.isBusy()) {
                activity.selectTool(view as ImageButton, false)
                // The current brightness is truncated by toInt before it is handed over, so 12.7
                // becomes 12. The last argument names the value the seek bar panel is set up for.
                activity.setupSeekBar(100, activity.brightness.toInt(), -100, "brightness")
                activity.showSeekBarPanel()
            }
        }

        1 -> {
            if (!activity.isBusy()) {
                // Flips inverted on each tap: false becomes true and true becomes false. The
                // render then uses the new value.
                if (activity.inverted)
                    activity.inverted = false
                else
                    activity.inverted = true
                // The effect color is reset to black before every inversion render.
                activity.effectColor = Color.BLACK
                activity.RenderTask().execute()
            }
        }

        2 -> {
            if (!activity.isBusy()) {
                // Flips mirrored on each tap and re-renders. Action 5 and action 6 also force
                // mirrored back to false when they reset the text options.
                if (activity.mirrored)
                    activity.mirrored = false
                else
                    activity.mirrored = true
                activity.RenderTask().execute()
            }
        }

        3 -> {
            if (!activity.isBusy()) {
                // Builds the text entry field for the dialog below. It starts with the current
                // textValue, and FocusKeyboardListener with code 0 is attached for focus changes.
                val input = EditText(activity)
                input.gravity = Gravity.CENTER_HORIZONTAL
                input.setText(activity.textValue)
                input.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
                input.onFocusChangeListener = FocusKeyboardListener(0, activity)
                // Input is capped at 999 characters; a longer paste is cut at that length.
                input.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(999)
                )

                input.setLines(1)
                input.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                // This later assignment replaces the inputType set a few lines above, so text
                // class with sentence capitalisation is the type in effect.
                input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                input.setSingleLine(false)
                input.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
                // The caret is placed after setText, so textValue.length is a valid index and the
                // caret sits at the end of the existing text.
                input.setSelection(activity.textValue.length)

                // The dialog cannot be dismissed by back or an outside tap, so it closes only
                // through OK or Cancel. Both listeners receive the same EditText and code 0, so
                // either one can read what was typed.
                AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.text))
                    .setCancelable(false)
                    .setView(input)
                    .setPositiveButton(
                        activity.getString(R.string.ok),
                        InputDialogClickListener(activity, input, 0)
                    )
                    .setNegativeButton(
                        activity.getString(R.string.cancel),
                        DialogActionListener2(activity, input, 0)
                    )
                    .show()
            }
        }

        4 -> {
            if (!activity.isBusy()) {
                // Writes the "0" value to shapeName and re-renders. Action 13 writes the same
                // value to effectName and effectPack.
                activity.shapeName = "0"
                activity.RenderTask().execute()
            }
        }

        5 -> {
            if (!activity.isBusy()) {
                // Other tool panels are hidden first so that only the text bar is shown and
                // animated in.
                activity.hideToolPanels()
                activity.highlightTab(activity.ib_text, activity.tintColor, activity.accentColor)
                activity.hsv_text.visibility = View.VISIBLE
                activity.animateBar(activity.hsv_text)

                // An existing text overlay with a nonzero angle is kept as it is. Only the font
                // button is resynced when the typeface matches bold sans-serif. Any other state
                // switches to text mode and resets the width, style and flags to their defaults.
                if (activity.shapeName == "text" && activity.textAngle != 0f) {
                    if (activity.textTypeface == Typeface.create("sans-serif", Typeface.BOLD)) {
                        activity.selectFont(activity.b_font3)
                        activity.hsv_shapes.smoothScrollTo(0, 0)
                    }
                } else {
                    activity.shapeName = "text"
                    activity.selectShapeTool(view as ImageButton)

                    // textWidth and effectValue are both reset to 400, so the two start out equal
                    // for new text.
                    activity.textWidth = 400f
                    activity.effectValue = 400f
                    activity.optionBold = false
                    activity.optionShadow = false
                    activity.mirrored = false
                    activity.optionVertical = false
                    activity.moveMode = 0
                    // moveMode 0 goes together with the xy move icon; both are reset so the button
                    // matches the mode.
                    activity.ib_move.setImageDrawable(activity.applicationContext.getDrawable(R.drawable.ic_move_xy))

                    activity.hsv_shapes.smoothScrollTo(0, 0)
                }
                // This runs on both branches, so the angle is always 10 after this tap, even when
                // the overlay was kept.
                activity.textAngle = 10f
                // Runs after every field above is written, so the text tool sees the final
                // shapeName, angle and options.
                activity.applyTextTool()
            }
        }

        6 -> {
            if (!activity.isBusy()) {
                activity.hideToolPanels()
                activity.highlightTab(activity.ib_text, activity.tintColor, activity.accentColor)
                activity.hsv_text.visibility = View.VISIBLE
                activity.animateBar(activity.hsv_text)

                // This test is not the same as the one in the plain text tool. Here an existing
                // glow text is kept only when textAngle is 0 and the text is not vertical. Any
                // other state resets the text options below.
                if (activity.shapeName == "glow_text" && activity.textAngle == 0f && !activity.optionVertical) {
                    if (activity.textTypeface == Typeface.create("sans-serif", Typeface.BOLD)) {
                        activity.selectFont(activity.b_font3)
                        activity.hsv_shapes.smoothScrollTo(0, 0)
                    }
                } else {
                    activity.shapeName = "glow_text"
                    activity.selectShapeTool(view as ImageButton)

                    activity.textWidth = 400f
                    activity.effectValue = 400f
                    activity.optionBold = false
                    activity.optionShadow = false
                    activity.mirrored = false
                    activity.optionVertical = false
                    activity.moveMode = 0
                    // Glow text resets the angle to 0, while action 5 ends at 10. After this
                    // reset, a second tap meets the keep test above unless optionVertical was
                    // turned on in between.
                    activity.textAngle = 0f
                    // The RenderScript context is created only when absent and then stays on the
                    // activity. Actions 9 to 12 reuse it instead of creating another.
                    if (activity.renderScript == null) {
                        activity.renderScript = RenderScript.create(activity)
                    }
                    activity.ib_move.setImageDrawable(activity.applicationContext.getDrawable(R.drawable.ic_move_xy))

                    activity.hsv_shapes.smoothScrollTo(0, 0)
                }
                activity.applyTextTool()
            }
        }

        7 -> {
            // Opens a Play Store listing through the market: scheme. The target app is chosen by
            // the variant, and "NEON" uses the other listing. With no store app the tap does
            // nothing.
            var storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.maxsaturation"))
            // Only the exact string "NEON" switches the listing; every other variant, including
            // null, keeps the first one.
            if (activity.appVariant == "NEON")
                storeIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.red"))

            try {
                activity.startActivity(storeIntent)
            } catch (e: ActivityNotFoundException) {
            }
        }
        // Restores the default background mode. Strength goes to 0 and aurora preset to 0.
        8 -> {
            if (!activity.isBusy()) {

                activity.customBackground = false
                activity.backgroundMode = "standart"
                activity.auroraPreset = 0
                activity.backgroundStrength = 0f
                activity.ib_bg.visibility = View.VISIBLE
                activity.updateBackgroundButtons()
                // After this cast, view is smart-cast to ImageButton for the rest of the block.
                // The same button is therefore passed to selectBackground.
                activity.selectTool(view as ImageButton, true)
                activity.selectBackground(view)
                // Only actions 8 and 9 apply the background at once, and only when
                // autoApplyBackground is set. Actions 10 to 12 just select the aurora mode.
                if (activity.autoApplyBackground)
                    activity.applyBackground()
            }
        }
        9 -> {
            if (!activity.isBusy()) {

                activity.customBackground = false
                if (activity.renderScript == null) {
                    activity.renderScript = RenderScript.create(activity)
                }
                // Solid mode resets strength to 0 like action 8, but it also makes sure the
                // RenderScript context exists.
                activity.backgroundMode = "solid"
                activity.auroraPreset = 0
                activity.backgroundStrength = 0f
                activity.ib_bg.visibility = View.VISIBLE
                activity.updateBackgroundButtons()
                activity.selectTool(view as ImageButton, true)
                activity.selectBackground(view)
                if (activity.autoApplyBackground)
                    activity.applyBackground()
            }
        }
        // Actions 10, 11 and 12 differ only in auroraPreset, with 0, 2 and 5. prepareAurora runs
        // before the mode switch, and each one sets softness 70 and strength 100.
        10 -> {
            if (!activity.isBusy()) {

                activity.customBackground = false
                if (activity.renderScript == null) {
                    activity.renderScript = RenderScript.create(activity)
                }
                activity.prepareAurora()
                activity.backgroundMode = "aurora"
                activity.auroraPreset = 0
                activity.backgroundSoftness = 70f
                activity.backgroundStrength = 100f

                activity.ib_bg.visibility = View.VISIBLE
                activity.updateBackgroundButtons()
                activity.selectTool(view as ImageButton, true)
                activity.selectBackground(view)
            }
        }
        11 -> {
            if (!activity.isBusy()) {

                activity.customBackground = false
                if (activity.renderScript == null) {
                    activity.renderScript = RenderScript.create(activity)
                }
                activity.prepareAurora()
                activity.backgroundMode = "aurora"
                activity.auroraPreset = 2
                activity.backgroundSoftness = 70f
                activity.backgroundStrength = 100f

                activity.ib_bg.visibility = View.VISIBLE
                activity.updateBackgroundButtons()
                activity.selectTool(view as ImageButton, true)
                activity.selectBackground(view)
            }
        }
        12 -> {
            if (!activity.isBusy()) {

                activity.customBackground = false
                if (activity.renderScript == null) {
                    activity.renderScript = RenderScript.create(activity)
                }
                activity.prepareAurora()
                activity.backgroundMode = "aurora"
                activity.auroraPreset = 5
                activity.backgroundSoftness = 70f
                activity.backgroundStrength = 100f


                activity.ib_bg.visibility = View.VISIBLE
                activity.updateBackgroundButtons()
                activity.selectTool(view as ImageButton, true)
                activity.selectBackground(view)
            }
        }
        // Clears the effect by writing "0" to effectName and effectPack, resetting the frame and
        // color, and re-rendering. A later tap on action 17 or 19 then matches no pack branch and
        // only re-renders.
        13 -> {
            if (!activity.isBusy()) {
                activity.effectName = "0"
                activity.effectPack = "0"
                activity.effectFrame = 0
                activity.effectColor = Color.BLACK
                activity.RenderTask().execute()
            }
        }
        // Switches the custom effect bar to the Smart pack. effectPack, color, suffix and labels
        // are all set before the bar is shown.
        14 -> {
            if (!activity.isBusy()) {
                activity.hideToolPanels()
                activity.highlightTab(activity.ib_fx, activity.tintColor, activity.accentColor)
                activity.selectEffectButton(activity.b_fxCS1)
                activity.effectPack = "Smart"
                activity.effectColor = Color.BLACK
                activity.effectSuffix = "z"

                // Labels are numbered from 1, HL1 to HL8 for the eight labels. The !!
                // assumes every label view is non-null.
                val smart = Array(activity.effectLabels.size)
                {"HL${it+1}"}
                activity.effectLabels.forEachIndexed {
                        i, textView ->  textView!!.text = smart[i]
                }

                activity.hsv_fx_custom.visibility = View.VISIBLE
                activity.hsv_fx_custom.smoothScrollTo(0,0)

                activity.ib_bg.visibility = View.VISIBLE
                // NEON starts Smart effects at brightness 100; every other variant starts at 0.
                // Contrast is reset to 1 in both cases.
                activity.brightness = if (activity.appVariant != "NEON") 0f else 100f
                activity.contrast = 1f
                activity.animateBar(activity.hsv_fx_custom)
                // callOnClick runs the first effect button's listener right away. Because of that,
                // effectPack must already hold the new pack when this line runs.
                activity.b_fxCS1.callOnClick()
            }
        }
        15 -> {
            if (!activity.isBusy()) {
                activity.hideToolPanels()
                // Pro assets are loaded before the GradientPro pack is chosen. Preset F1 is not
                // M3, so the first GradientPro tap in action 17 or 19 starts at variant 0.
                activity.loadProAssets()
                activity.effectPreset = "F1"
                activity.effectVariant = 0
                activity.highlightTab(activity.ib_fx, activity.tintColor, activity.accentColor)
                activity.selectEffectButton(activity.b_fxCS1)
                activity.effectPack = "GradientPro"
                activity.effectColor = Color.BLACK
                activity.effectSuffix = "z"

                val smart = Array(activity.effectLabels.size)
                {"GP${it+1}"}
                activity.effectLabels.forEachIndexed {
                        i, textView ->  textView!!.text = smart[i]
                }

                activity.hsv_fx_custom.visibility = View.VISIBLE
                activity.hsv_fx_custom.smoothScrollTo(0,0)

                activity.ib_bg.visibility = View.VISIBLE
                activity.brightness = if (activity.appVariant != "NEON") 0f else 100f
                activity.contrast = 1f
                activity.animateBar(activity.hsv_fx_custom)
                activity.b_fxCS1.callOnClick()
            }
        }
        16 -> {
            if (!activity.isBusy()) {
                activity.hideToolPanels()
                // The Aurora pack leaves brightness and contrast as they are, unlike actions 14
                // and 15.
                activity.prepareAurora()
                activity.highlightTab(activity.ib_fx, activity.tintColor, activity.accentColor)
                activity.selectEffectButton(activity.b_fxCS1)
                activity.effectPack = "Aurora"
                activity.effectColor = Color.BLACK
                activity.effectSuffix = "z"

                val smart = Array(activity.effectLabels.size)
                {"AU${it+1}"}
                activity.effectLabels.forEachIndexed {
                        i, textView ->  textView!!.text = smart[i]
                }

                activity.hsv_fx_custom.visibility = View.VISIBLE
                activity.hsv_fx_custom.smoothScrollTo(0,0)

                activity.ib_bg.visibility = View.VISIBLE
                activity.animateBar(activity.hsv_fx_custom)
                activity.b_fxCS1.callOnClick()
            }
        }
        // Applies the first effect of whatever pack is active. Every branch only writes fields,
        // and the render at the end of the action runs for each pack, including one no branch
        // matches.
        17 -> {
            if (!activity.isBusy()) {
                activity.effectFrame = 0
                activity.selectEffectButton(view as Button)
                when (activity.effectPack) {
                    "FX" -> {
                        // Repeated taps cycle through the variants
                        if (activity.effectName == "shift2") {
                            if (activity.effectVariant == 3)
                                activity.effectVariant = 0
                            else
                                activity.effectVariant += 1
                            activity.effectSuffix = "z"
                        } else {
                            activity.effectVariant = 0
                            activity.effectName = "shift2"
                            activity.ib_bg.visibility = View.GONE
                        }
                    }
                    "TV" -> {
                        // A repeat tap on wave2 toggles the variant between 0 and 1. Both wave
                        // offsets are reset on every TV tap.
                        if (activity.effectName == "wave2") {
                            if (activity.effectVariant == 1) {
                                activity.effectVariant = 0
                            } else
                                activity.effectVariant = 1
                            activity.effectSuffix = "z"
                        } else {
                            activity.effectVariant = 0
                            activity.effectName = "wave2"
                            activity.ib_bg.visibility = View.GONE
                        }
                        activity.waveOffsetX = 0
                        activity.waveOffsetY = 0
                    }
                    "Smart" -> {
                        activity.effectSuffix = "z"
                        activity.effectColor = Color.BLACK
                        activity.effectName = "gradient"
                        // Kotlin's random on an IntRange includes both ends. The preset is one of
                        // 4 prefixes and one digit from 1 to 9, for example "O7", giving 36
                        // possible presets.
                        val palettePrefixes = arrayOf("M","A","O","IN")
                        activity.effectPreset =
                            palettePrefixes[(0..3).random()]+"${(1..9).random()}"

                        // Level 999 is copied into effectValue, so both hold 999 after each Smart
                        // tap. The variant is drawn from 0 to 7.
                        activity.effectLevel = 999f
                        activity.effectVariant = (0..7).random()
                        activity.effectValue = activity.effectLevel
                    }
                    "SmartPro" -> {
                        activity.effectSuffix = "z"
                        activity.effectColor = Color.BLACK
                        activity.effectName = "gradient"
                        // Same as Smart but with 13 prefixes: 13 × 9 = 117 possible presets, drawn
                        // with index 0..12.
                        val palettePrefixes = arrayOf("M","A","O","IN","U","L","OR","B","SW","GR","ST","DS","SK")
                        activity.effectPreset =
                            palettePrefixes[(0..12).random()]+"${(1..9).random()}"

                        activity.effectLevel = 999f
                        activity.effectVariant = (0..7).random()
                        activity.effectValue = activity.effectLevel
                    }
                    "Aurora" -> {
                        // A repeat tap on auroraWave toggles the variant between 0 and 1; the
                        // first tap starts at 0.
                        if (activity.effectName == "auroraWave") {
                            if (activity.effectVariant == 1)
                                activity.effectVariant = 0
                            else
                                activity.effectVariant = 1
                            activity.effectSuffix = "z"
                        } else {
                            activity.effectVariant = 0
                            activity.effectName = "auroraWave"
                        }
                    }
                    "GradientPro" -> {
                        // A repeat tap on the same preset steps the variant from 0 to 7 and then
                        // wraps back to 0; a tap after another preset starts at 0.
                        if (activity.effectPreset == "M3" && activity.effectVariant !=7 )
                            activity.effectVariant += 1
                        else
                            activity.effectVariant = 0
                        activity.effectSuffix = "z"
                        activity.effectColor = Color.BLACK
                        activity.effectName = "3"
                        activity.effectPreset = "M3"
                    }
                    "Solid","Gradient" -> {
                        // The first tap on mirror starts at variant 5. Repeat taps then go 6, 7,
                        // 0, 1 and so on. Each tap also shows the gesture button and turns
                        // gestures on.
                        if (activity.effectName == "mirror") {
                            if (activity.effectVariant == 7)
                                activity.effectVariant = 0
                            else
                                activity.effectVariant += 1
                            activity.effectSuffix = "z"
                        } else {
                            activity.effectVariant = 5
                            activity.effectName = "mirror"
                        }
                        activity.ib_gest.visibility = View.VISIBLE
                        activity.effectLevel = 100f
                        activity.effectValue = 100f
                        activity.gestureEnabled = true
                    }
                }


                activity.RenderTask().execute()
            }
        }
        18 -> {
            if (!activity.isBusy()) {
                // When a gesture offset exists, a tap clears both offsets and re-renders. Only
                // when both are already 0 does it show the help dialog instead.
                if (activity.gestureX != 0 || activity.gestureY != 0) {
                    activity.gestureX = 0
                    activity.gestureY = 0
                    activity.RenderTask().execute()
                } else
                    AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.gest_title))
                        .setMessage(activity.getString(R.string.gest_msg))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok), null)
                        .show()
            }
        }
        19 -> {
            if (!activity.isBusy()) {
                // Same structure as action 17 with each pack's second effect. FX switches to zoom
                // without touching the variant. Solid and Gradient both pick aurora1.
                activity.effectFrame = 0
                activity.selectEffectButton(view as Button)
                when (activity.effectPack) {
                    "FX" -> {
                        activity.effectName = "zoom"
                    }
                    "TV" -> {
                        if (activity.effectName == "wave2Au") {
                            if (activity.effectVariant == 1) {
                                activity.effectVariant = 0
                            } else
                                activity.effectVariant = 1
                            activity.effectSuffix = "z"
                        } else {
                            activity.effectVariant = 0
                            activity.effectName = "wave2Au"
                            // Unlike wave2 in action 17, switching to wave2Au shows the background
                            // button.
                            activity.ib_bg.visibility = View.VISIBLE
                        }
                        activity.waveOffsetX = 0
                        activity.waveOffsetY = 0
                    }
                    "Smart" -> {
                        activity.effectSuffix = "z"
                        activity.effectColor = Color.BLACK
                        activity.effectName = "gradient"
                        val palettePrefixes = arrayOf("M","A","O","IN")
                        activity.effectPreset =
                            palettePrefixes[(0..3).random()]+"${(1..9).random()}"

                        activity.effectLevel = 999f
                        activity.effectVariant = (0..7).random()
                        activity.effectValue = activity.effectLevel
                    }
                    "SmartPro" -> {
                        activity.effectSuffix = "z"
                        activity.effectColor = Color.BLACK
                        activity.effectName = "gradient"
                        val palettePrefixes = arrayOf("M","A","O","IN","U","L","OR","B","SW","GR","ST","DS","SK")
                        activity.effectPreset =
                            palettePrefixes[(0..12).random()]+"${(1..9).random()}"

                        activity.effectLevel = 999f
                        activity.effectVariant = (0..7).random()
                        activity.effectValue = activity.effectLevel
                    }
                    "Aurora" -> {
                        activity.effectName = "auroraC5"
                        activity.effectSuffix = "z"
                    }
                    "GradientPro" -> {
                        // The same stepping rule as action 17, keyed on the "M3" it sets below.
                        if (activity.effectPreset == "M3" && activity.effectVariant !=7 )
                            activity.effectVariant += 1
                        else
                            activity.effectVariant = 0
                        activity.effectSuffix = "z"
                        activity.effectColor = Color.BLACK
                        activity.effectName = "8"
                        activity.effectPreset = "M3"
                    }
                    "Solid" -> {
                        activity.effectName = "aurora1"
                        activity.effectSuffix = "z"
                    }
                    "Gradient" -> {
                        activity.effectName = "aurora1"
                        activity.effectSuffix = "z"
                    }
                }

                activity.RenderTask().execute()
            }
        }
        20 -> {
            if (!activity.isBusy()) {
                activity.selectTool(view as ImageButton, true)
                Toast.makeText(
                    activity.applicationContext,
                    activity.getString(R.string.glow_control),
                    Toast.LENGTH_SHORT
                ).show()
                // Shows the glow seek bar starting at glowLevel truncated by toInt, with 0 as the
                // other bound argument, for the "glow_control" key.
                activity.setupSeekBar(100, activity.glowLevel.toInt(), 0, "glow_control")
                activity.showSeekBarPanel()
            }
        }
        21 -> {
            if (!activity.isBusy()) {
                // Renders on the calling thread rather than through RenderTask, and replaces
                // currentBitmap before showing it. The !! throws if renderBitmap returns null.
                activity.currentBitmap = activity.renderBitmap(activity.accentColor)!!
                activity.iv_main.setImageBitmap(activity.currentBitmap)
            }
        }
        22 -> {
            if (!activity.isBusy()) {
                activity.openExtraPanel()
            }
        }
        23 -> {
            // The loading toast below covers two cases: the activity is busy, or auroraData has
            // not been set yet.
            if (!activity.isBusy() && activity.auroraData != null) {
                AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.aurora_pack))
                    .setMessage(activity.getString(R.string.aurora_all))
                    .setCancelable(false)
                    .setPositiveButton(
                        activity.getString(R.string.yes),
                        LayerDialogListener(activity, 3)
                    )
                    .setNegativeButton(activity.getString(R.string.no),
                        DialogActionListener(activity, 4)
                    )
                    .show()
            } else {
                Toast.makeText(
                    activity.applicationContext,
                    activity.getString(R.string.loading),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
        24 -> {
            val uri = Uri.parse("https://instagram.com/_u/example_studio")
            val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
            // Restricting the intent to the Instagram app package makes startActivity throw
            // ActivityNotFoundException when that app is absent. The catch then opens the plain
            // web address instead.
            instagramIntent.setPackage("com.instagram.android")

            try {
                activity.startActivity(instagramIntent)
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://instagram.com/example_studio")
                    )
                )
            }
        }
        25 -> {
            if (!activity.isBusy()) {
                activity.hideToolPanels()

                // Each shape button gets its icon from mShapeIcons at the same index. That list
                // must therefore be at least as long as shapeButtons, or the lookup throws
                // IndexOutOfBoundsException.
                activity.shapeGroup = "M"
                activity.shapeButtons.forEachIndexed { i, button ->
                    activity.setShapeIcon(
                        button!!,
                        activity.tintColor,
                        activity.mShapeIcons[i]
                    )
                    // Rebinding replaces each button's previous listener. A tap then reaches
                    // ShapeClickListener with the button index and code 3.
                    activity.shapeButtons[i]!!.setOnClickListener(ShapeClickListener(activity, i, 3))
                }
                activity.showShapesPanel()

                // Ask for an in-app review
                if (activity.appVariant == "RED" && !activity.reviewRequested && activity.openCount >= 1) {
                    val manager = ReviewManagerFactory.create(activity.applicationContext)
                    manager.requestReviewFlow()
                        .addOnCompleteListener(ReviewFlowListener(manager, 2, activity))
                }
            }
        }
        26 -> {
            // Codes 26 to 28 delegate to the helpers below; each helper does its own isBusy check.
            applyInShapes()
        }
        27 -> {
            applyOrShapes()
        }
        28 -> {
            applyStShapes()
        }
        else -> {
            applyGrShapes()
        }
        }
    }

    /**
     * Rebinds the shape buttons to the IN group. This is the only helper that does not call
     * loadProAssets first.
     */
    private fun applyInShapes(){
        if (!activity.isBusy()) {
            activity.hideToolPanels()
            activity.shapeGroup = "IN"
            activity.shapeButtons.forEachIndexed { i, button ->
                activity.setShapeIcon(
                    button!!,
                    activity.tintColor,
                    activity.inShapeIcons[i]
                )
                // IN buttons use ColorPresetListener with code 3; the OR group uses the same class
                // with code 4.
                activity.shapeButtons[i]!!.setOnClickListener(ColorPresetListener(activity, i, 3))
            }

            activity.showShapesPanel()
        }
    }
    /**
     * Reached for any code outside 0..28. The GR buttons use ShapeClickListener with code 2, while
     * action 25 uses it with code 3.
     */
    private fun applyGrShapes(){
        if (!activity.isBusy()) {
            activity.hideToolPanels()
            activity.loadProAssets()
            activity.shapeGroup = "GR"
            activity.shapeButtons.forEachIndexed { i, button ->
                activity.setShapeIcon(
                    button!!,
                    activity.tintColor,
                    activity.grShapeIcons[i]
                )
                activity.shapeButtons[i]!!.setOnClickListener(ShapeClickListener(activity, i, 2))
            }

            activity.showShapesPanel()
        }
    }
    /**
     * Loads the pro assets before reading stShapeIcons, the same as the GR and OR groups.
     */
    private fun applyStShapes(){
        if (!activity.isBusy()) {
            activity.hideToolPanels()
            activity.loadProAssets()
            activity.shapeGroup = "ST"
            activity.shapeButtons.forEachIndexed { i, button ->
                activity.setShapeIcon(
                    button!!,
                    activity.tintColor,
                    activity.stShapeIcons[i]
                )
                // ST is the only group whose buttons get ButtonSelectListener.
                activity.shapeButtons[i]!!.setOnClickListener(ButtonSelectListener(activity, i, 2))
            }

            activity.showShapesPanel()
        }
    }
    /**
     * OR icons come from orShapeIcons after the pro assets are loaded, and each button index goes
     * to ColorPresetListener with code 4.
     */
    private fun applyOrShapes(){
        if (!activity.isBusy()) {
            activity.hideToolPanels()
            activity.loadProAssets()
            activity.shapeGroup = "OR"
            activity.shapeButtons.forEachIndexed { i, button ->
                activity.setShapeIcon(
                    button!!,
                    activity.tintColor,
                    activity.orShapeIcons[i]
                )
                activity.shapeButtons[i]!!.setOnClickListener(ColorPresetListener(activity, i, 4))
            }

            activity.showShapesPanel()
        }
    }
}
