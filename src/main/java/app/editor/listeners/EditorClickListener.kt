package app.editor.listeners

import android.graphics.Color
import android.graphics.Typeface
import android.renderscript.RenderScript
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import com.alrelin.red.EditorActivity
import com.alrelin.red.R
import callbacks.ReviewFlowListener
import com.google.android.play.core.review.ReviewManagerFactory
import kotlin.random.Random

/**
 * Routes one button's clicks to a fixed branch. The action number given at construction decides
 * which block of onClick runs, and each block works by reading and writing fields of the editor
 * and calling its methods.
 */
class EditorClickListener(
    val editor: EditorActivity,
    val action: Int
) : View.OnClickListener {
    /**
     * Most branches begin with an isBusy() check that drops the click with no feedback. Action 3
     * calls onActionClick with no check, and action 19 cycles the move mode even while busy.
     * Action 23 answers a busy editor with a loading toast instead of ignoring the click.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                if (editor.isBusy()) return
                // The cast requires the clicked view to be an ImageButton; with any other view it
                // throws ClassCastException before anything changes.
                editor.selectToolButton(v as ImageButton, false)
                // The slider works in tenths of the contrast value, and toInt truncates. Contrast
                // 1.5 becomes progress 15, and 1.27 becomes 12.
                val progress = (editor.contrast * 10).toInt()
                editor.showSlider(30, progress, 10, "contrast")
                editor.showSliderBar()
            }
            1 -> {
                if (editor.isBusy()) return
                // In panel 4 (the text folder), a layer text containing a line break blocks the grid
                // toggle and only shows a toast; nothing is rendered.
                if (editor.panelIndex == 4 && "\n" in editor.layerText) {
                    Toast.makeText(editor.applicationContext, editor.getString(R.string.grid_toast), Toast.LENGTH_SHORT).show()
                } else {
                    // Turning the grid off keeps the current text scale. Turning it on resets
                    // textScale to 200 and copies it into currentScale so both stay equal.
                    if (editor.gridEnabled) {
                        editor.gridEnabled = false
                    } else {
                        editor.gridEnabled = true
                        editor.textScale = 200f
                        editor.currentScale = editor.textScale
                    }
                    // Both toggle directions re-render. The toast path above changes nothing and
                    // starts no render.
                    editor.RenderTask().execute()
                }
            }
            2 -> {
                if (editor.isBusy()) return
                // Mirror state is flipped and then rendered by a new RenderTask instance created
                // for this click.
                if (editor.mirrorEnabled) {
                    editor.mirrorEnabled = false
                } else {
                    editor.mirrorEnabled = true
                }
                editor.RenderTask().execute()
            }
            3 -> {
                // Unlike most branches, this one has no isBusy() check, so onActionClick runs even
                // while the editor is busy.
                editor.onActionClick()
            }
            4 -> {
                if (editor.isBusy()) return
                editor.hideBars()
                editor.highlightMenuButton(editor.ib_text, editor.baseColor, editor.accentColor)
                editor.hsv_text.visibility = View.VISIBLE
                editor.animateBar(editor.hsv_text)
                // A repeat click on the already active plain-text mode, with zero angle and the
                // grid off, keeps all text settings. It only reselects b_font3 when the selected
                // typeface equals a bold sans-serif typeface from Typeface.create. Any other state
                // goes to the reset path below.
                if (editor.textType == "text" && editor.textAngle == 0f && !editor.gridEnabled) {
                    if (editor.selectedTypeface == Typeface.create("sans-serif", Typeface.BOLD)) {
                        editor.selectFontButton(editor.b_font3)
                        editor.hsv_shapes.smoothScrollTo(0, 0)
                    }
                } else {
                    // Switching into plain text sets the scale to 400, clears outline, mirror and
                    // shadow, zeroes the angle and puts move mode back to 0 with its matching
                    // icon. This way, effects from the previous text type are not carried over.
                    editor.textType = "text"
                    editor.selectTextButton(v as ImageButton)
                    editor.textScale = 400f
                    editor.currentScale = editor.textScale
                    editor.outlineEnabled = false
                    editor.mirrorEnabled = false
                    editor.shadowEnabled = false
                    editor.textAngle = 0f
                    editor.moveMode = 0
                    editor.ib_move.setImageDrawable(editor.applicationContext.getDrawable(R.drawable.ic_move_xy))
                    editor.hsv_shapes.smoothScrollTo(0, 0)
                }
                // This runs after both paths. After the reset path it clears a grid that may have
                // been on; on the first path the grid was already off.
                editor.gridEnabled = false
                // Called last so the text is rebuilt from the settings written above.
                editor.updateText()
            }
            5 -> {
                if (editor.isBusy()) return
                editor.hideBars()
                editor.highlightMenuButton(editor.ib_text, editor.baseColor, editor.accentColor)
                editor.hsv_text.visibility = View.VISIBLE
                editor.animateBar(editor.hsv_text)
                // Same logic as action 4, but for "solid_text". Here gridEnabled is cleared inside
                // the reset path only, which ends the same way because the first path requires the
                // grid to be off.
                if (editor.textType == "solid_text" && editor.textAngle == 0f && !editor.gridEnabled) {
                    if (editor.selectedTypeface == Typeface.create("sans-serif", Typeface.BOLD)) {
                        editor.selectFontButton(editor.b_font3)
                        editor.hsv_shapes.smoothScrollTo(0, 0)
                    }
                } else {
                    editor.textType = "solid_text"
                    editor.selectTextButton(v as ImageButton)
                    editor.textScale = 400f
                    editor.currentScale = editor.textScale
                    editor.outlineEnabled = false
                    editor.mirrorEnabled = false
                    editor.shadowEnabled = false
                    editor.textAngle = 0f
                    editor.gridEnabled = false
                    editor.moveMode = 0
                    editor.ib_move.setImageDrawable(editor.applicationContext.getDrawable(R.drawable.ic_move_xy))
                    editor.hsv_shapes.smoothScrollTo(0, 0)
                }
                editor.updateText()
            }
            6 -> {
                if (editor.isBusy()) return
                editor.hideBars()
                // preparePlayerText runs before the type check, so it is called on every click,
                // not only when switching into player text.
                editor.preparePlayerText()
                editor.highlightMenuButton(editor.ib_text, editor.baseColor, editor.accentColor)
                // Settings are reset only when switching in. A repeat click keeps the current
                // scale, move mode and playerName, so an edited name survives.
                if (editor.textType != "player_text") {
                    editor.textType = "player_text"
                    editor.selectTextButton(v as ImageButton)
                    editor.textScale = 400f
                    editor.currentScale = editor.textScale
                    editor.playerName = "Player"
                    editor.moveMode = 0
                    editor.ib_move.setImageDrawable(editor.applicationContext.getDrawable(R.drawable.ic_move_xy))
                }
                // The render starts before bgEnabled and gestureEnabled are set below. The branch
                // then shows the background, gesture and move buttons, adding the glow button only
                // in the NEON flavor.
                editor.RenderTask().execute()
                editor.bgEnabled = true
                editor.gestureEnabled = true
                editor.ib_bg.visibility = View.VISIBLE
                if (editor.flavor == "NEON") editor.ib_glow.visibility = View.VISIBLE
                editor.ib_gest.visibility = View.VISIBLE
                editor.ib_move.visibility = View.VISIBLE
                // hideInfoIcons runs first, then the four info icons used for player text are made
                // visible.
                editor.hideInfoIcons()
                editor.ib_i_rotate.visibility = View.VISIBLE
                editor.ib_i_inverse.visibility = View.VISIBLE
                editor.ib_i_edit_text.visibility = View.VISIBLE
                editor.ib_i_edit_text2.visibility = View.VISIBLE
                editor.showLeftBar()
            }
            7 -> {
                if (editor.isBusy()) return
                // Entering draw mode happens once; a click while panel 5 is already on does nothing.
                if (editor.panelIndex != 5) {
                    editor.hideBars()
                    // panelIndex 5 marks draw mode. It is set at the start of entry, so the guard
                    // above blocks a second entry on a later click.
                    editor.panelIndex = 5
                    // Clearing brushPath starts the drawing with no stroke carried over from
                    // before.
                    editor.brushPath = null
                    editor.ib_gest.setImageDrawable(editor.applicationContext.getDrawable(R.drawable.ic_gest))
                    editor.highlightMenuButton(v as ImageButton, editor.baseColor, editor.accentColor)
                    val constraintSet = ConstraintSet()
                    // ConstraintSet addresses views by id, so a fresh id is generated before
                    // addView and connect, and both use the same id.
                    editor.draw_v.id = View.generateViewId()
                    // Index 0 puts draw_v first among cl_draw's children, so it is drawn beneath
                    // the other children.
                    editor.cl_draw.addView(editor.draw_v, 0)
                    // The clone must follow addView so the copied constraints include draw_v. The
                    // set then pins its top to the parent's top with zero margin, and applyTo
                    // writes it back.
                    constraintSet.clone(editor.cl_draw)
                    constraintSet.connect(editor.draw_v.id, ConstraintSet.TOP, editor.cl_draw.id, ConstraintSet.TOP, 0)
                    constraintSet.applyTo(editor.cl_draw)
                    editor.hsv_brush.visibility = View.VISIBLE
                    editor.hsv_brush.smoothScrollTo(0, 0)
                    editor.animateBar(editor.hsv_brush)
                    editor.hideInfoIcons()
                        editor.ib_i_brush_blur.visibility = View.VISIBLE
                        editor.ib_i_brush_size.visibility = View.VISIBLE
                        editor.ib_i_clear_brush.visibility = View.VISIBLE
                        editor.ib_i_cancel_brush.visibility = View.VISIBLE
                        editor.showLeftBar()
                    // Picks the starting brush state. With no layer yet, the source bitmap becomes
                    // the layer and is shown. With no source either, the effect view is cleared
                    // and the brush-effect button's listener is fired through callOnClick. With an
                    // existing layer, the eraser button's listener is fired instead.
                    if (editor.layerBitmap == null) {
                        val source = editor.sourceBitmap
                        if (source != null) {
                            editor.layerBitmap = source
                            editor.iv_effect.setImageBitmap(source)
                        } else {
                            editor.iv_effect.setImageBitmap(null)
                            editor.ib_brush_effect.callOnClick()
                        }
                    } else {
                        editor.ib_eraser.callOnClick()
                    }
                }
            }
            8 -> {
                if (editor.isBusy()) return
                // Preset backgrounds clear bgCustom and set type, variant and intensity before
                // applyBackground reads them. Unlike actions 9 to 12, this one does not create a
                // RenderScript.
                editor.bgCustom = false
                editor.bgType = "pixel"
                editor.bgVariant = 0
                editor.bgIntensity = 0f
                editor.ib_bg.visibility = View.VISIBLE
                editor.applyBackground()
                // After this cast, v is smart cast to ImageButton, so selectBackgroundButton
                // receives the same view without a second cast.
                editor.selectToolButton(v as ImageButton, true)
                editor.selectBackgroundButton(v)
                // Only the pixel and white presets show the locked hint; the aurora presets 10 to
                // 12 skip it.
                if (editor.locked) editor.showLockedHint()
            }
            9 -> {
                if (editor.isBusy()) return
                editor.bgCustom = false
                // The RenderScript context is created on the first click that needs it and reused
                // by later branches, including the bloom and blur effects.
                if (editor.renderScript == null) editor.renderScript = RenderScript.create(editor)
                editor.bgType = "white"
                editor.bgVariant = 0
                editor.bgIntensity = 0f
                editor.ib_bg.visibility = View.VISIBLE
                editor.applyBackground()
                editor.selectToolButton(v as ImageButton, true)
                editor.selectBackgroundButton(v)
                if (editor.locked) editor.showLockedHint()
            }
            10 -> {
                if (editor.isBusy()) return
                editor.bgCustom = false
                if (editor.renderScript == null) editor.renderScript = RenderScript.create(editor)
                // Actions 10, 11 and 12 differ only in bgVariant (1, 3 and 6). prepareAurora runs
                // before the fields are set, and applyBackground runs after.
                editor.prepareAurora()
                editor.bgType = "aurora"
                editor.bgVariant = 1
                editor.bgBlur = 70f
                // Aurora presets also set bgBlur to 70 and bgIntensity to 100. The pixel and white
                // presets leave bgBlur untouched and set intensity to 0.
                editor.bgIntensity = 100f
                editor.ib_bg.visibility = View.VISIBLE
                editor.applyBackground()
                editor.selectToolButton(v as ImageButton, true)
                editor.selectBackgroundButton(v)
            }
            11 -> {
                if (editor.isBusy()) return
                editor.bgCustom = false
                if (editor.renderScript == null) editor.renderScript = RenderScript.create(editor)
                editor.prepareAurora()
                editor.bgType = "aurora"
                editor.bgVariant = 3
                editor.bgBlur = 70f
                editor.bgIntensity = 100f
                editor.ib_bg.visibility = View.VISIBLE
                editor.applyBackground()
                editor.selectToolButton(v as ImageButton, true)
                editor.selectBackgroundButton(v)
            }
            12 -> {
                if (editor.isBusy()) return
                editor.bgCustom = false
                if (editor.renderScript == null) editor.renderScript = RenderScript.create(editor)
                editor.prepareAurora()
                editor.bgType = "aurora"
                editor.bgVariant = 6
                editor.bgBlur = 70f
                editor.bgIntensity = 100f
                editor.ib_bg.visibility = View.VISIBLE
                editor.applyBackground()
                editor.selectToolButton(v as ImageButton, true)
                editor.selectBackgroundButton(v)
            }
            13 -> {
                if (editor.isBusy()) return
                editor.hideBars()
                editor.highlightMenuButton(editor.ib_fx, editor.baseColor, editor.accentColor)
                // Opening the FX category selects b_fxCS1, sets renderFlag "z", a black effect
                // color and category "FX" before the bar appears.
                editor.selectEffectButton(editor.b_fxCS1)
                editor.effectCategory = "FX"
                editor.effectColor = Color.BLACK
                editor.renderFlag = "z"
                // Relabels the effect buttons by position, so the first reads "FX1" and the third
                // "FX3". A null entry in effectLabels throws NullPointerException through !!.
                for ((i, button) in editor.effectLabels.withIndex()) button!!.setText("FX${i + 1}")
                editor.hsv_fx_custom.visibility = View.VISIBLE
                editor.hsv_fx_custom.smoothScrollTo(0, 0)
                editor.animateBar(editor.hsv_fx_custom)
                // callOnClick fires b_fxCS1's own listener directly, so opening the bar at once
                // applies that button's effect for the category set above.
                editor.b_fxCS1.callOnClick()
            }
            14 -> {
                if (editor.isBusy()) return
                // Only View.GONE counts as hidden. A left bar that is INVISIBLE is treated as
                // shown and gets hideLeftBar.
                if (editor.ll_leftBar.visibility == View.GONE) editor.showLeftBar() else editor.hideLeftBar()
            }
            15 -> {
                if (editor.isBusy()) return
                editor.hideBars()
                editor.highlightMenuButton(editor.ib_fx, editor.baseColor, editor.accentColor)
                editor.selectEffectButton(editor.b_fxCS1)
                editor.effectCategory = "Solid"
                editor.effectColor = Color.BLACK
                editor.renderFlag = "z"
                // Same setup as action 13, but for the "Solid" category. The labels read "GS1",
                // "GS2" and so on, and ib_bg is made visible.
                for ((i, button) in editor.effectLabels.withIndex()) button!!.setText("GS${i + 1}")
                editor.hsv_fx_custom.visibility = View.VISIBLE
                editor.hsv_fx_custom.smoothScrollTo(0, 0)
                editor.ib_bg.visibility = View.VISIBLE
                editor.animateBar(editor.hsv_fx_custom)
                editor.b_fxCS1.callOnClick()
            }
            16 -> {
                if (editor.isBusy()) return
                // Actions 16, 17 and 18 share this shape. Each resets effectFrame, selects the
                // clicked button, and then sets effect fields according to the current
                // effectCategory.
                editor.effectFrame = 0
                editor.selectEffectButton(v as Button)
                when (editor.effectCategory) {
                    "SmartPro" -> {
                        editor.renderFlag = "z"
                        editor.effectColor = Color.BLACK
                        editor.effectName = "gradient"
                        // Picks one of 13 prefixes and appends a digit from 1 to 9, both ranges
                        // inclusive, so 117 names are possible; for example, "SW" and 4 give
                        // "SW4". The variant is drawn from 0 to 7.
                        editor.paletteName = arrayOf("M", "A", "O", "IN", "U", "L", "OR", "B", "SW", "GR", "ST", "DS", "SK")[(0..12).random(Random)] + (1..9).random(Random)
                        // effectScale is copied to currentScale so the scale in use matches the
                        // new effect.
                        editor.effectScale = 999f
                        editor.variant = (0..7).random(Random)
                        editor.currentScale = editor.effectScale
                    }
                    "FX" -> {
                            editor.ib_bg.visibility = View.GONE
                            editor.effectName = "noise"
                    }
                    "TV" -> {
                            // A repeat click on "tv" toggles variant between 0 and 1 and sets
                            // renderFlag. Any variant other than 1 becomes 1, so 5 goes to 1. A
                            // first click sets variant 0 and hides ib_bg.
                            if (editor.effectName == "tv") {
                                if (editor.variant == 1) editor.variant = 0 else editor.variant = 1
                                editor.renderFlag = "z"
                            } else {
                                editor.variant = 0
                                editor.effectName = "tv"
                                editor.ib_bg.visibility = View.GONE
                            }
                            // Both paths zero the shift offsets.
                            editor.shiftX = 0
                            editor.shiftY = 0
                    }
                    "Smart" -> {
                        editor.renderFlag = "z"
                        editor.effectColor = Color.BLACK
                        editor.effectName = "gradient"
                        // Same as SmartPro, but with only four prefixes, so 36 palette names are
                        // possible.
                        editor.paletteName = arrayOf("M", "A", "O", "IN")[(0..3).random(Random)] + (1..9).random(Random)
                        editor.effectScale = 999f
                        editor.variant = (0..7).random(Random)
                        editor.currentScale = editor.effectScale
                    }
                    "Solid", "Gradient" -> {
                        // Repeat clicks cycle variant through 0, 1 up to 7 and back to 0. The
                        // first click sets variant 0 without touching renderFlag.
                        if (editor.effectName == "gradient") {
                            if (editor.variant == 7) editor.variant = 0 else editor.variant++
                            editor.renderFlag = "z"
                        } else {
                            editor.variant = 0
                            editor.effectName = "gradient"
                        }
                        editor.ib_gest.visibility = View.VISIBLE
                        editor.effectScale = 999f
                        editor.currentScale = editor.effectScale
                        editor.gestureEnabled = true
                    }
                    "GradientPro" -> {
                        // This check reads paletteName before it is overwritten with "O7" below;
                        // variant increases only if the previous palette was already "O7" and
                        // variant was under 7, otherwise it resets to 0.
                        if (editor.paletteName == "O7" && editor.variant != 7) editor.variant++ else editor.variant = 0
                        editor.renderFlag = "z"
                        editor.effectColor = Color.BLACK
                        editor.effectName = "1"
                        editor.paletteName = "O7"
                    }
                    "Aurora" -> {
                        editor.effectName = "auroraRS"
                        editor.renderFlag = "z"
                    }
                }
                // A render starts even when effectCategory matches no branch. In that case only
                // effectFrame and the selected button have changed.
                editor.RenderTask().execute()
            }
            17 -> {
                if (editor.isBusy()) return
                editor.effectFrame = 0
                editor.selectEffectButton(v as Button)
                when (editor.effectCategory) {
                    "SmartPro" -> {
                        editor.renderFlag = "z"
                        editor.effectColor = Color.BLACK
                        editor.effectName = "gradient"
                        editor.paletteName = arrayOf("M", "A", "O", "IN", "U", "L", "OR", "B", "SW", "GR", "ST", "DS", "SK")[(0..12).random(Random)] + (1..9).random(Random)
                        editor.effectScale = 999f
                        editor.variant = (0..7).random(Random)
                        editor.currentScale = editor.effectScale
                    }
                    "FX" -> {
                            // Bloom needs RenderScript, so the context is created here if no
                            // earlier click made it.
                            editor.effectName = "bloom"
                            editor.ib_bg.visibility = View.GONE
                            if (editor.renderScript == null) editor.renderScript = RenderScript.create(editor)
                    }
                    "TV" -> {
                            // Works like action 16's "tv" toggle, but "wave" makes ib_bg visible
                            // instead of hiding it.
                            if (editor.effectName == "wave") {
                                if (editor.variant == 1) editor.variant = 0 else editor.variant = 1
                                editor.renderFlag = "z"
                            } else {
                                editor.variant = 0
                                editor.effectName = "wave"
                                editor.ib_bg.visibility = View.VISIBLE
                            }
                            editor.shiftX = 0
                            editor.shiftY = 0
                    }
                    "Smart" -> {
                        editor.renderFlag = "z"
                        editor.effectColor = Color.BLACK
                        editor.effectName = "gradient"
                        editor.paletteName = arrayOf("M", "A", "O", "IN")[(0..3).random(Random)] + (1..9).random(Random)
                        editor.effectScale = 999f
                        editor.variant = (0..7).random(Random)
                        editor.currentScale = editor.effectScale
                    }
                    "Solid", "Gradient" -> {
                        // "mirror2" starts at variant 5, not 0, and then cycles 5, 6, 7, 0, 1 and
                        // so on. Its scale is 100 rather than 999.
                        if (editor.effectName == "mirror2") {
                            if (editor.variant == 7) editor.variant = 0 else editor.variant++
                            editor.renderFlag = "z"
                        } else {
                            editor.variant = 5
                            editor.effectName = "mirror2"
                        }
                        editor.ib_gest.visibility = View.VISIBLE
                        editor.effectScale = 100f
                        editor.currentScale = editor.effectScale
                        editor.gestureEnabled = true
                    }
                    "GradientPro" -> {
                        // Reads the previous paletteName before it is replaced with "O1"; variant
                        // increases only when the previous palette was already "O1" and variant
                        // was under 7.
                        if (editor.paletteName == "O1" && editor.variant != 7) editor.variant++ else editor.variant = 0
                        editor.renderFlag = "z"
                        editor.effectColor = Color.BLACK
                        editor.effectName = "4"
                        editor.paletteName = "O1"
                    }
                    "Aurora" -> {
                        editor.effectName = "auroraC1"
                        editor.renderFlag = "z"
                    }
                }
                editor.RenderTask().execute()
            }
            18 -> {
                // Handled in selectEffect, which follows the same pattern as actions 16 and 17
                // with its own effect names.
                selectEffect(v)
            }
            19 -> {
                // Cycles move mode through 0, 1, 2, 3 and back to 0; for example, 3 becomes 0 and
                // 1 becomes 2.
                editor.moveMode = if (editor.moveMode != 3) editor.moveMode + 1 else 0
                // The when is an expression. Each branch sets the move icon and yields a Toast
                // that is not yet displayed, and the single show call after it displays the one
                // that matched.
                when (editor.moveMode) {
                    1 -> {
                        editor.ib_move.setImageDrawable(editor.applicationContext.getDrawable(R.drawable.ic_move_x))
                        Toast.makeText(editor.applicationContext, editor.getString(R.string.move1), Toast.LENGTH_SHORT)
                    }
                    2 -> {
                        editor.ib_move.setImageDrawable(editor.applicationContext.getDrawable(R.drawable.ic_move_y))
                        Toast.makeText(editor.applicationContext, editor.getString(R.string.move2), Toast.LENGTH_SHORT)
                    }
                    3 -> {
                        editor.ib_move.setImageDrawable(editor.applicationContext.getDrawable(R.drawable.ic_move_lock))
                        Toast.makeText(editor.applicationContext, editor.getString(R.string.move3), Toast.LENGTH_SHORT)
                    }
                    else -> {
                        editor.ib_move.setImageDrawable(editor.applicationContext.getDrawable(R.drawable.ic_move_xy))
                        Toast.makeText(editor.applicationContext, editor.getString(R.string.move0), Toast.LENGTH_SHORT)
                    }
                }.show()
            }
            20 -> {
                if (editor.isBusy()) return
                // originalBitmap must be non-null here, since !! throws NullPointerException
                // otherwise. The original image replaces mainBitmap and is displayed.
                val bitmap = editor.originalBitmap!!
                editor.mainBitmap = bitmap
                editor.iv_main.setImageBitmap(bitmap)
            }
            21 -> {
                if (editor.isBusy()) return
                // Replaces the main image with a black bitmap from createFilledBitmap, whose
                // result must not be null.
                val bitmap = editor.createFilledBitmap(Color.BLACK)!!
                editor.mainBitmap = bitmap
                editor.iv_main.setImageBitmap(bitmap)
            }
            22 -> {
                resetColorSliders(v)
            }
            23 -> {
                runWhenLoaded()
            }
            24 -> {
                saveOrShowMessage()
            }
            25 -> {
                showFolderFilter(v)
            }
            26 -> {
                showAlphaMenu()
            }
            27 -> {
                showUpperMenu()
            }
            28 -> {
                selectFont(v)
            }
            else -> {
                showDsMenu()
            }
        }
    }

    private fun selectFont(v: View) {
        if (editor.isBusy()) return
        // checkPro is called for buttons tagged "pro", but this method continues either way and
        // applies the font.
        if (v.tag == "pro") editor.checkPro()
        val button = v as Button
        // The typeface comes from the clicked button itself, so each font button must already use
        // the font it selects.
        editor.selectedTypeface = button.typeface
        editor.selectFontButton(button)
        editor.RenderTask().execute()
        // Only untagged buttons call onFreeFontSelected. A "pro" button, or one with any other
        // tag, does not.
        if (button.tag == null) editor.onFreeFontSelected()
    }

    private fun showDsMenu() {
        if (editor.isBusy()) return
        editor.hideBars()
        editor.checkPro()
        editor.shapeGroup = "DS"
        // Each shape button gets the icon at the same index of dsIcons and a new
        // ShapeClickListener with that index and 3, replacing whatever listener it had before.
        // dsIcons therefore needs at least as many entries as shapeButtons.
        for (e in editor.shapeButtons.indices) {
            editor.styleShapeButton(
                editor.shapeButtons[e]!!,
                editor.baseColor, editor.dsIcons[e]
            )
            editor.shapeButtons[e]!!.setOnClickListener(ShapeClickListener(editor, e, 3))
        }
        editor.showShapeBar()
    }

    private fun resetColorSliders(v: View) {
        if (editor.isBusy()) return
        editor.selectToolButton(v as ImageButton, true)
        // Resets the frame color to 128 on every channel. The fields, sliders and labels are all
        // written before applyFrameColor runs.
        editor.colorTarget = "frame"
        editor.red = 128
        editor.green = 128
        editor.blue = 128
        editor.s_color_red.progress = 128
        editor.s_color_green.progress = editor.green
        editor.s_color_blue.progress = editor.blue
        editor.tv_color_red.text = "128"
        editor.tv_color_green.text = "128"
        editor.tv_color_blue.text = "128"
        editor.applyFrameColor()
    }

    private fun runWhenLoaded() {
        // Shows the loaded content only when the editor is idle and loadedContent is set. A busy
        // editor and missing content both get the same loading toast.
        if (!editor.isBusy() && editor.loadedContent != null) editor.showLoadedContent()
        else Toast.makeText(editor.applicationContext, editor.getString(R.string.loading), Toast.LENGTH_SHORT).show()
    }

    private fun saveOrShowMessage() {
        if (editor.isBusy()) return
        // The checks run in this order: pack lock, then pro lock, then an empty layer. Only a
        // non-null layerBitmap with no lock reaches the save.
        if (editor.locked || editor.packLocked) {
            Toast.makeText(editor.applicationContext, editor.getString(R.string.locked_pack), Toast.LENGTH_SHORT).show()
        } else if (editor.proLocked) {
            Toast.makeText(editor.applicationContext, editor.getString(R.string.lockbypro), Toast.LENGTH_SHORT).show()
        } else if (editor.layerBitmap != null) {
            val prefsEditor = editor.sPref.edit()
            if (!editor.premium) {
                val count = editor.saveCount
                if (count % 3 == 0 && count != 0) {
                }
            }
            // The counter rises right after SaveTask is started, without waiting for any result in
            // this method. It is written under countKey with apply, which stores it
            // asynchronously.
            SaveTask(editor).execute()
            editor.saveCount += 1
            prefsEditor.putInt(editor.countKey, editor.saveCount)
            prefsEditor.apply()
        } else {
            Toast.makeText(
                editor.applicationContext,
                editor.getString(R.string.empty_layer),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun selectEffect(v: View) {
        if (editor.isBusy()) return
        editor.effectFrame = 0
        editor.selectEffectButton(v as Button)
        when (editor.effectCategory) {
            "SmartPro" -> {
                editor.renderFlag = "z"
                editor.effectColor = Color.BLACK
                editor.effectName = "gradient"
                editor.paletteName = arrayOf("M", "A", "O", "IN", "U", "L", "OR", "B", "SW", "GR", "ST", "DS", "SK")[(0..12).random(Random)] + (1..9).random(Random)
                editor.effectScale = 999f
                editor.variant = (0..7).random(Random)
                editor.currentScale = editor.effectScale
            }
            "FX" -> {
                // "blur" needs RenderScript, which is created here on first use, as for bloom.
                editor.effectName = "blur"
                editor.ib_bg.visibility = View.GONE
                if (editor.renderScript == null) editor.renderScript = RenderScript.create(editor)
            }
            "TV" -> {
                // "tv2Au" toggles variant between 0 and 1 on repeat clicks. The first click sets 0
                // and shows ib_bg.
                if (editor.effectName == "tv2Au") {
                    if (editor.variant == 1) {
                        editor.variant = 0
                    } else {
                        editor.variant = 1
                    }
                    editor.renderFlag = "z"
                } else {
                    editor.variant = 0
                    editor.effectName = "tv2Au"
                    editor.ib_bg.visibility = View.VISIBLE
                }
                editor.shiftX = 0
                editor.shiftY = 0
            }
            "Smart" -> {
                editor.renderFlag = "z"
                editor.effectColor = Color.BLACK
                editor.effectName = "gradient"
                editor.paletteName =
                    arrayOf("M", "A", "O", "IN")[(0..3).random(Random)] + (1..9).random(Random)
                editor.effectScale = 999f
                editor.variant = (0..7).random(Random)
                editor.currentScale = editor.effectScale
            }
            "Solid", "Gradient" -> {
                // Unlike actions 16 and 17, this case does not cycle. Each click sets "radial2"
                // with scale 1000, enables background and gestures, and zeroes the shift offsets.
                editor.effectName = "radial2"
                editor.ib_gest.visibility = View.VISIBLE
                editor.bgEnabled = true
                editor.gestureEnabled = true
                editor.effectScale = 1000f
                editor.currentScale = 1000f
                editor.shiftX = 0
                editor.shiftY = 0
            }
            "GradientPro" -> {
                // Reads the previous paletteName before it is set to "OR7"; the variant only
                // advances if the previous palette was already "OR7".
                if (editor.paletteName == "OR7" && editor.variant != 7) {
                    editor.variant++
                } else {
                    editor.variant = 0
                }
                editor.renderFlag = "z"
                editor.effectColor = Color.BLACK
                editor.effectName = "6"
                editor.paletteName = "OR7"
            }
            "Aurora" -> {
                editor.effectName = "auroraC3"
                editor.renderFlag = "z"
            }
        }
        editor.RenderTask().execute()
    }

    private fun showUpperMenu() {
        if (editor.isBusy()) return
        editor.hideBars()
        editor.checkPro()
        editor.shapeGroup = "U"
        // Same rewiring as showDsMenu, but with upperIcons and ColorPresetListener using 6, and
        // the group recorded as "U".
        for (e in editor.shapeButtons.indices) {
            editor.styleShapeButton(
                editor.shapeButtons[e]!!,
                editor.baseColor, editor.upperIcons[e]
            )
            editor.shapeButtons[e]!!.setOnClickListener(ColorPresetListener(editor, e, 6))
        }
        editor.showShapeBar()
    }

    private fun showAlphaMenu() {
        if (editor.isBusy()) return
        editor.hideBars()
        // The alpha group rewires the buttons to ColorPresetListener with 1. Unlike the DS and
        // upper menus, it does not call checkPro.
        editor.shapeGroup = "A"
        for (e in editor.shapeButtons.indices) {
            editor.styleShapeButton(
                editor.shapeButtons[e]!!,
                editor.baseColor, editor.alphaIcons[e]
            )
            editor.shapeButtons[e]!!.setOnClickListener(ColorPresetListener(editor, e, 1))
        }
        editor.showShapeBar()
        // In the NEON flavor, after at least one save, and only if no prompt has been shown yet,
        // this starts a request whose result goes to ReviewFlowListener.
        if (editor.flavor == "NEON" && !editor.promptShown && editor.saveCount >= 1) {
            // promptShown is only read in this method, so each opening starts the request again
            // while promptShown stays false.
            val manager = ReviewManagerFactory.create(editor.applicationContext)
            manager.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(manager, 2, editor))
        }
    }

    private fun showFolderFilter(v: View) {
        if (editor.isBusy()) return
        editor.hideBars()
        // Sets panel 1 and shows the folder filter bar. The effect state below is reset only when
        // no layer exists yet.
        editor.panelIndex = 1
        editor.highlightMenuButton(v as ImageButton, editor.baseColor, editor.accentColor)
        editor.hsv_folder_filter.visibility = View.VISIBLE
        editor.hsv_folder_filter.smoothScrollTo(0, 0)
        editor.animateBar(editor.hsv_folder_filter)
        if (editor.layerBitmap == null) {
            // With no layer, effect, category and shape group become "0", contrast becomes 1,
            // inverted and flipped are cleared, and a render starts. With a layer, the existing
            // state stays and nothing is rendered.
            editor.effectName = "0"
            editor.effectCategory = "0"
            editor.shapeGroup = "0"
            editor.contrast = 1f
            // The if-expression sets glow and accentColor by flavor and yields the palette. NEON
            // gets "N4" with glow 100 and accent argb(255, 128, 255, 0); other flavors get "F1"
            // with glow 0 and red.
            editor.paletteName = if (editor.flavor == "NEON") {
                editor.glow = 100f
                editor.accentColor = Color.argb(255, 128, 255, 0)
                "N4"
            } else {
                editor.glow = 0f
                editor.accentColor = Color.RED
                "F1"
            }
            editor.inverted = false
            editor.flipped = false
            editor.RenderTask().execute()
        }
    }
}
