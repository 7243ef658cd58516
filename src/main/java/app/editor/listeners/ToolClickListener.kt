/*
 * Dispatches taps on the editor's tool buttons by a fixed toolIndex, so one listener class serves
 * every tool. Each branch writes directly into fields of the shared EditorActivity, such as shape
 * name, sizes, counts, rotation, effect mode and slider state. It then starts a ShapeTaskFactory
 * task or a RedrawTask, or opens a slider or bar; in every branch the field writes come before the
 * task is started. Every branch except the menu toggle first checks editor.isBusy() and does
 * nothing while it returns true.
 */
package app.editor.listeners

import android.app.AlertDialog
import android.graphics.Color
import android.renderscript.RenderScript
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.ShapeTaskFactory
import com.alrelin.red.EditorActivity
import com.alrelin.red.R

/**
 * Holds the editor that onClick changes and the index that picks the branch; an index outside 0 to
 * 17 falls through to the clear-layer dialog.
 */
class ToolClickListener(
    val editor: EditorActivity,
    val toolIndex: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (toolIndex) {
            0 -> if (!editor.isBusy()) {
                // The cast needs the clicked view to be an ImageButton, as in the other branches
                // that cast it, or Kotlin throws ClassCastException.
                editor.selectButton(view as ImageButton, true)
                editor.colorTarget = "11"
                // Splits currentColor into channels of 0 to 255 and copies them into the three
                // sliders and labels before the bar is shown, so it opens on the current colour;
                // for example 0xFF3366CC gives 51, 102 and 204.
                editor.colorRed = Color.red(editor.currentColor)
                editor.colorGreen = Color.green(editor.currentColor)
                editor.colorBlue = Color.blue(editor.currentColor)
                editor.s_color_red.progress = editor.colorRed
                editor.s_color_green.progress = editor.colorGreen
                editor.s_color_blue.progress = editor.colorBlue
                editor.tv_color_red.text = editor.colorRed.toString()
                editor.tv_color_green.text = editor.colorGreen.toString()
                editor.tv_color_blue.text = editor.colorBlue.toString()
                editor.showColorBar()
            } // color
            // Enters effect mode 0. If there is nothing to reuse (shape "0", a text shape,
            // "custom" or no sourceImage) or another effect mode was active, the mode is set and
            // the shape frame button's click handler runs instead. Only when mode 0 is already
            // active on a plain shape with an image is the shape task re-run directly.
            1 -> if (!editor.isBusy()) {
                editor.hideBars()
                editor.highlightButton(editor.ib_shapes, editor.activeTint, editor.defaultTint)
                editor.hsv_shapes.visibility = View.VISIBLE
                editor.hsv_shapes.smoothScrollTo(0, 0)
                editor.animateBar(editor.hsv_shapes)
                editor.ib_bg.visibility = View.VISIBLE
                // The glow button is revealed only for the NEON style; otherwise its visibility is
                // left unchanged.
                if (editor.appStyle == "NEON") editor.ib_glow.visibility = View.VISIBLE
                if (editor.shape == "0" || editor.shape.contains("text") || editor.shape == "custom" || editor.effectMode != 0 || editor.sourceImage == null) {
                    editor.effectMode = 0
                    editor.hsv_shapes.smoothScrollTo(0, 0)
                    editor.ib_shape_frame.callOnClick()
                } else ShapeTaskFactory.create(editor, editor).execute()
            }
            // Same flow as index 1 but for effect mode 3. For example, shape "ring" with
            // effectMode 3 and an image loaded makes the test false, so the task simply re-runs,
            // while the same state reached through index 1 switches to mode 0 via the frame
            // button.
            2 -> if (!editor.isBusy()) {
                editor.hideBars()
                editor.highlightButton(editor.ib_shapes, editor.activeTint, editor.defaultTint)
                editor.hsv_shapes.visibility = View.VISIBLE
                editor.hsv_shapes.smoothScrollTo(0, 0)
                editor.animateBar(editor.hsv_shapes)
                editor.ib_bg.visibility = View.VISIBLE
                // RenderScript is created on first use and kept on the editor, so later taps reuse
                // the same instance.
                if (editor.renderScript == null) editor.renderScript = RenderScript.create(editor)
                if (editor.shape == "0" || editor.shape.contains("text") || editor.shape == "custom" || editor.effectMode != 3 || editor.sourceImage == null) {
                    editor.effectMode = 3
                    editor.hsv_shapes.smoothScrollTo(0, 0)
                    editor.ib_shape_frame.callOnClick()
                } else ShapeTaskFactory.create(editor, editor).execute()
            }
            3 -> if (!editor.isBusy()) {
                editor.shape = "half"
                editor.selectShape(view as ImageButton)
                editor.prepareCanvas()
                // The centre is taken after prepareCanvas, and integer division places it at the
                // canvas middle, for example a 1081 by 1920 canvas gives 540, 960.
                editor.centerX = editor.canvasWidth / 2
                editor.centerY = editor.canvasHeight / 2
                editor.RedrawTask().execute()
                editor.ib_gest.setImageDrawable(editor.applicationContext.getDrawable(R.drawable.ic_gest))
                editor.updateShapeControls()
            } // half
            4 -> if (!editor.isBusy()) {
                editor.shape = "oneline"
                editor.selectShape(view as ImageButton)
                // With effect mode 0 the size is fixed at 300. Otherwise lastSize sets the
                // figure size, so leaving the effect picks a sensible default.
                val size = if (editor.effectMode == 0) 300f else editor.lastSize
                editor.shapeWidth = size
                editor.shapeHeight = size
                // A single figure at rotation 1; the rotate tool later steps "oneline" through 0
                // to 3.
                editor.shapeCount = 1
                editor.rotation = 1f
                ShapeTaskFactory.create(editor, editor).execute()
                editor.updateShapeControls()
            } // oneline
            5 -> if (!editor.isBusy()) {
                editor.shape = "x"
                editor.selectShape(view as ImageButton)
                val size = if (editor.effectMode == 0) 400f else editor.lastSize
                editor.shapeWidth = size
                editor.shapeHeight = size
                editor.shapeCount = 2
                // Crossmode 13 is the starting point that the rotate tool swaps with 24.
                editor.crossMode = 13
                ShapeTaskFactory.create(editor, editor).execute()
                editor.updateShapeControls()
            } // x
            6 -> if (!editor.isBusy()) {
                editor.shape = "ring"
                editor.selectShape(view as ImageButton)
                // Under an active effect, lastSize is used as stroke, while the width and
                // height stay fixed.
                if (editor.effectMode != 0) editor.shapeSpacing = editor.lastSize
                editor.shapeWidth = 300f
                editor.shapeHeight = 300f
                ShapeTaskFactory.create(editor, editor).execute()
                editor.updateShapeControls()
            } // ring
            7 -> if (!editor.isBusy()) {
                editor.shape = "poly"
                editor.selectShape(view as ImageButton)
                // Same lastSize-as-spacing rule as the ring branch.
                if (editor.effectMode != 0) editor.shapeSpacing = editor.lastSize
                editor.shapeWidth = 300f
                editor.shapeHeight = 300f
                editor.shapeCount = 6
                ShapeTaskFactory.create(editor, editor).execute()
                editor.updateShapeControls()
            } // poly
            8 -> if (!editor.isBusy()) {
                editor.shape = "portal"
                editor.selectShape(view as ImageButton)
                if (editor.effectMode != 0) editor.shapeSpacing = editor.lastSize
                editor.shapeWidth = 200f
                editor.shapeHeight = 200f
                // Portal also presets length, which the size tool at index 16 later shows on its
                // slider.
                editor.length = 25f
                ShapeTaskFactory.create(editor, editor).execute()
                editor.updateShapeControls()
            } // portal
            9 -> if (!editor.isBusy()) {
                editor.shape = "grid2"
                editor.selectShape(view as ImageButton)
                // gridEnabled is switched on here and nothing in this listener turns it off.
                editor.gridEnabled = true
                editor.shapeWidth = 100f
                editor.shapeHeight = 100f
                editor.shapeSpacing = 50f
                ShapeTaskFactory.create(editor, editor).execute()
                editor.updateShapeControls()
            } // grid2
            10 -> if (!editor.isBusy()) {
                // resetShape comes first so the values assigned after it survive; this branch
                // redraws with RedrawTask rather than the shape task and hides the gesture and
                // move buttons.
                editor.resetShape()
                editor.shape = "wavex"
                editor.selectShape(view as ImageButton)
                editor.rotation = 1f
                editor.shapeSpacing = 4f
                editor.shapeDensity = 16f
                editor.prepareCanvas()
                editor.ib_gest.visibility = View.GONE
                editor.ib_move.visibility = View.GONE
                editor.RedrawTask().execute()
            } // wavex
            // The only branch without the isBusy check, so the menu can still be toggled while the
            // editor is busy.
            11 -> editor.toggleMenu()
            12 -> if (!editor.isBusy()) {
                // Also starts from resetShape; unlike the earlier shape branches, rain and z do
                // not call updateShapeControls afterwards.
                editor.resetShape()
                editor.shape = "rain"
                editor.selectShape(view as ImageButton)
                editor.shapeWidth = 40f
                editor.shapeHeight = 40f
                editor.shapeCount = 100
                editor.length = 10f
                editor.rotation = 3f
                ShapeTaskFactory.create(editor, editor).execute()
            } // rain
            13 -> if (!editor.isBusy()) {
                editor.resetShape()
                editor.shape = "z"
                editor.selectShape(view as ImageButton)
                editor.shapeWidth = 50f
                editor.shapeHeight = 50f
                editor.shapeDensity = 15f
                editor.length = 100f
                ShapeTaskFactory.create(editor, editor).execute()
            } // z
            14 -> if (!editor.isBusy()) {
                editor.selectButton(view as ImageButton, false)
                // Opens the slider on the current radius, truncated to an Int.
                editor.showSlider(100, editor.radius.toInt(), 0, "radius")
                editor.openSliderBar()
            } // radius
            // Rotate tool. While the rotate slider is closed, the first tap opens it. While it is
            // open (barMode "rotate" and ll_rightBar not GONE), taps on e, rect, portal, square,
            // the text shapes, triangle and poly jump between fixed angles. x, z, wl, wavex,
            // wavetv, half, rain and the stepped line shapes cycle rotation or crossMode directly
            // and never open the slider.
            15 -> if (!editor.isBusy()) {
                // ROTATE SWITCH
                fun rotateSwitch() {
                    // Fallback for shapes without presets and for the first tap: marks the button
                    // and opens the slider at the current rotation.
                    fun default() {
                        editor.selectButton(view as ImageButton, false)
                        // The slider runs from 0 to 360 and is centred on zero by the +180 offset,
                        // so a rotation of -30 is shown at 150, and 270 at 90 (as -90).
                        editor.showSlider(360, (editor.rotation.toInt() + 180) % 360, 0, "rotate")
                        editor.openSliderBar()
                    }
                    fun rotateAllow() = editor.barMode == "rotate" && editor.ll_rightBar.visibility != View.GONE
                    // Steps rotation 0, 1, 2, 3 and back to 0, and pins the centre to 0, 0 before
                    // the redraw.
                    fun increase() {
                        editor.rotation = if (editor.rotation == 3F) 0F else editor.rotation + 1
                        editor.centerX = 0
                        editor.centerY = 0
                        editor.RedrawTask().execute()
                    }
                    // Swaps 1 and 0; any other rotation becomes 1.
                    fun toggleZero() {
                        editor.rotation = if (editor.rotation == 1f) 0f else 1f
                        editor.RedrawTask().execute()
                    }
                    // Two presets: 0 goes to 90 and any other angle goes to 0. The slider is then
                    // moved to the new angle plus 180, which is 270 or 180.
                    fun rotateDoubleRight() : Boolean {
                        return if (rotateAllow()) {
                            editor.rotation = if (editor.rotation == 0F) 90F else 0F
                            editor.showSlider(360, editor.rotation.toInt() + 180, 0, "rotate")
                            editor.RedrawTask().execute()
                            true
                        } else false
                    }
                    // Four presets, 90 apart; an angle not on the list, such as 45, goes to 0.
                    fun rotateQuadRight() : Boolean {
                        return if (rotateAllow()) {
                            editor.rotation = if (editor.rotation == 0F) 90F else if (editor.rotation == 90F) 180F else if (editor.rotation == 180F) 270F else 0F
                            editor.showSlider(360, (editor.rotation.toInt() + 180) % 360, 0, "rotate")
                            editor.RedrawTask().execute()
                            true
                        } else false
                    }

                    when(editor.shape) {
                        "e", "rect", "portal" -> {
                            if (!rotateDoubleRight()) default()
                        }
                        "square" -> {
                            if (rotateAllow()) {
                                // 45 and 0 alternate; any other angle goes to 45.
                                editor.rotation = if (editor.rotation == 45F) 0F else 45F
                                editor.showSlider(360, editor.rotation.toInt() + 180, 0, "rotate")
                                editor.RedrawTask().execute()
                            } else default()
                        }
                        "text", "white_text", "glow_text", "solid_text" -> {
                            if (!rotateQuadRight()) default()
                        }
                        "triangle" -> {
                            if (rotateAllow()) {
                                // 30 goes to -30 and anything else goes to 30, shown at 150 or 210
                                // on the slider.
                                editor.rotation = if (editor.rotation == 30F) -30F else 30F
                                editor.showSlider(360, editor.rotation.toInt() + 180, 0, "rotate")
                                editor.RedrawTask().execute()
                            } else default()
                        }
                        "poly" -> {
                            if (rotateAllow()) {
                                // 30 and 0 alternate; other angles go to 30.
                                editor.rotation = if (editor.rotation == 30F) 0F else 30F;
                                editor.showSlider(360, editor.rotation.toInt() + 180, 0, "rotate")
                                editor.RedrawTask().execute()
                            } else default()
                        }
                        "x" -> {
                            // Cycles crossMode without any slider: 13 and 24 swap, 123 and 134
                            // swap, and 1 to 4 step round. Any other value is kept, yet the redraw
                            // still runs.
                            editor.crossMode = when (editor.crossMode) {
                                13 -> 24
                                24 -> 13
                                123 -> 134
                                134 -> 123
                                1 -> 2
                                2 -> 3
                                3 -> 4
                                4 -> 1
                                else -> editor.crossMode
                            }
                            editor.RedrawTask().execute()
                        }
                        "z", "wl", "wavex", "wavetv" -> toggleZero()

                        "half" -> {
                            // Eight steps, 0 to 7, with the centre put back at the canvas middle,
                            // whereas increase and rain use 0, 0.
                            editor.rotation = if (editor.rotation == 7F) 0F else editor.rotation + 1
                            editor.centerX = editor.canvasWidth / 2
                            editor.centerY = editor.canvasHeight / 2
                            editor.RedrawTask().execute()
                        }
                        "oneline", "level", "wave", "w2", "w", "eq", "lines" -> increase()
                        "rain" -> {
                            // Six steps, 0 to 5, with the centre at 0, 0.
                            editor.rotation = if (editor.rotation == 5F) 0F else editor.rotation + 1
                            editor.centerX = 0
                            editor.centerY = 0
                            editor.RedrawTask().execute()
                        }
                        else -> default()
                    }
                }
                rotateSwitch()
            } // rotate
            16 -> if (!editor.isBusy()) {
                // SIZE OF ALL FIGURES ON EDITOR
                editor.selectButton(view as ImageButton, false)
                // The slider numbers depend on the shape: 75 and 3 for w, w2 and wl, 100 and 0 for
                // z, and 70 and 10 for the rest. Each case passes the current length and the
                // "length" mode.
                when(editor.shape) {
                    "w", "w2", "wl" -> editor.showSlider(75, editor.length.toInt(), 3, "length")
                    "z" -> editor.showSlider(100, editor.length.toInt(), 0, "length")
                    else -> editor.showSlider(70, editor.length.toInt(), 10, "length")
                }
                editor.openSliderBar()
            }
            17 -> if (!editor.isBusy()) {
                editor.selectButton(view as ImageButton, false)
                // Opens the slider on the current brush stroke, truncated to an Int.
                editor.showSlider(200, editor.brushStroke.toInt(), 1, "brush_stroke")
                editor.openSliderBar()
            }
            else -> if (!editor.isBusy()) {
                // Any index not handled above asks before clearing the layer. The dialog cannot be
                // dismissed by back or an outside tap; Yes hands over to DialogCancelListener with
                // 1, and No only closes it.
                editor.selectButton(view as ImageButton, true)
                val alert = AlertDialog.Builder(editor)
                alert.setMessage(editor.getString(R.string.clear_layer)).setCancelable(false)
                    .setPositiveButton(editor.getString(R.string.yes), DialogCancelListener(editor, 1))
                    .setNegativeButton(editor.getString(R.string.no), null)
                alert.show()
            }
        }
    }
}
