/*
 * Routes a click on an editor toolbar button to one of twenty actions chosen by the action code
 * given at construction. Codes 4 to 8 and 10 to 14 select a shape: each writes the shape name and
 * its defaults into shared fields on the editor, such as scale, length, count, gap, radius and
 * rotation, then starts a ShapeTaskFactory task on the editor. Codes 16 to 19 open a slider whose
 * arguments and setting key depend on the current shape. Codes 0 to 3 open bars or the colour
 * picker, and 15 flips inversion. Every branch except 9 and the default returns at once while
 * isBusy() is true.
 */
package app.editor.listeners

import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.ShapeTaskFactory
import com.alrelin.red.EditorActivity

/**
 * action is fixed per button, so one instance is created for each toolbar button, and a code
 * outside 0 to 19 falls through to openShapePicker.
 */
class EditorToolClickListener(private val editor: EditorActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                if (editor.isBusy()) return
                editor.hideToolBars()
                editor.resetTool()
                editor.shapeGroup = "SW"
                for (n in editor.modeButtons.indices) {
                    editor.tintButton(editor.modeButtons[n]!!, editor.barColor, editor.modeButtonColors[n])
                    // Each mode button is rebound to a ColorPresetListener with its own index, so
                    // the n-th button and the n-th entry in modeButtonColors stay paired.
                    editor.modeButtons[n]!!.setOnClickListener(ColorPresetListener(editor, n, 0))
                }
                // The mode bar is shown only after every button has been tinted and rebound.
                editor.showModeBar()
            }

            1 -> {
                if (editor.isBusy()) return
                editor.selectSetting(v as ImageButton, true)
                editor.colorTarget = "12"
                // Each RGB channel of shapeColor is split out so its slider and label start at the
                // current colour; for example 0xFF3366CC gives red 51, green 102 and blue 204.
                editor.colorRed = Color.red(editor.shapeColor)
                editor.colorGreen = Color.green(editor.shapeColor)
                editor.colorBlue = Color.blue(editor.shapeColor)
                editor.s_color_red.progress = editor.colorRed
                editor.s_color_green.progress = editor.colorGreen
                editor.s_color_blue.progress = editor.colorBlue
                editor.tv_color_red.text = editor.colorRed.toString()
                editor.tv_color_green.text = editor.colorGreen.toString()
                editor.tv_color_blue.text = editor.colorBlue.toString()
                editor.showColorPicker()
            }
            2 -> {
                if (editor.isBusy()) return
                // panelIndex is set before hideToolBars runs, so that call already sees the new
                // value.
                editor.panelIndex = 3
                editor.hideToolBars()
                editor.highlightButton(v as ImageButton, editor.barColor, editor.highlightColor)
                editor.hsv_folder_shapes.visibility = View.VISIBLE
                editor.hsv_folder_shapes.smoothScrollTo(0, 0)
                editor.animateBar(editor.hsv_folder_shapes)
            }

            3 -> {
                if (editor.isBusy()) return
                editor.hideToolBars()
                // Unlike code 2, the highlighted button is always ib_shapes rather than the
                // clicked view, so this branch can be triggered from any button.
                editor.highlightButton(editor.ib_shapes, editor.barColor, editor.highlightColor)
                editor.hsv_shapes.visibility = View.VISIBLE
                editor.hsv_shapes.smoothScrollTo(0, 0)
                editor.animateBar(editor.hsv_shapes)
                editor.ib_bg.visibility = View.VISIBLE
                // The glow control is offered only in the NEON flavor.
                if (editor.appVariant == "NEON") {
                    editor.ib_glow.visibility = View.VISIBLE
                }

                // Reuse the current shape if one is ready, otherwise fall back to the frame
                if (editor.shape != "0" && !editor.shape.contains("text") && editor.shape != "custom" && editor.shapeState == 1 && editor.shapeCache != null) {
                    // A new shape task runs with the parameters already stored, so returning to
                    // the shapes bar keeps the previous shape, for example a "heart" with
                    // shapeState 1 and a cached shape.
                    ShapeTaskFactory.create(editor, editor).execute()
                } else {
                    // shapeState is set to 1 before the programmatic click, so any shapeState
                    // check in the listener bound to ib_shape_frame sees 1.
                    editor.shapeState = 1
                    editor.hsv_shapes.smoothScrollTo(0, 0)
                    editor.ib_shape_frame.callOnClick()
                }
            }

            4 -> {
                if (editor.isBusy()) return
                editor.shape = "frame"
                editor.selectShape(editor.ib_shape_frame)
                // When shapeState is 0 the stroke width is left unchanged; otherwise it takes
                // lastSize.
                if (editor.shapeState != 0) {
                    editor.strokeWidth = editor.lastSize
                }
                // These fields must be written before the task is created and run, since the task
                // reads its shape parameters from the editor.
                editor.shapeScale = 75f
                editor.shapeLength = 425f
                ShapeTaskFactory.create(editor, editor).execute()
                editor.refreshShapeControls()
            }

            5 -> {
                if (editor.isBusy()) return
                editor.shape = "lines"
                editor.selectShape(v as ImageButton)
                // With shapeState 0 the scale starts at 100; otherwise it carries over lastSize,
                // for example lastSize 60 gives scale and length 60.
                editor.shapeScale = if (editor.shapeState != 0) editor.lastSize else 100f
                editor.shapeLength = editor.shapeScale
                editor.shapeCount = 3
                editor.rotation = 1f
                editor.shapeRadius = 200f
                ShapeTaskFactory.create(editor, editor).execute()
                editor.refreshShapeControls()
            }

            6 -> {
                if (editor.isBusy()) return
                // The same defaulting as for "lines" applies here, but this shape sets shapeGap
                // instead of rotation.
                editor.shape = "e"
                editor.selectShape(v as ImageButton)
                editor.shapeScale = if (editor.shapeState != 0) editor.lastSize else 100f
                editor.shapeLength = editor.shapeScale
                editor.shapeCount = 5
                editor.shapeGap = 25f
                editor.shapeRadius = 200f
                ShapeTaskFactory.create(editor, editor).execute()
                editor.refreshShapeControls()
            }

            7 -> {
                if (editor.isBusy()) return
                editor.shape = "heart"
                editor.selectShape(v as ImageButton)
                // heart, triangle and frame keep their fixed scale and only carry lastSize over
                // into the stroke width.
                if (editor.shapeState != 0) editor.strokeWidth = editor.lastSize
                editor.shapeScale = 125f
                editor.shapeLength = editor.shapeScale
                ShapeTaskFactory.create(editor, editor).execute()
                editor.refreshShapeControls()
            }

            8 -> {
                if (editor.isBusy()) return
                editor.shape = "triangle"
                editor.selectShape(v as ImageButton)
                if (editor.shapeState != 0) {
                    editor.strokeWidth = editor.lastSize
                }
                editor.shapeScale = 300f
                editor.shapeLength = editor.shapeScale
                editor.rotation = 30f
                editor.shapeCount = 3
                ShapeTaskFactory.create(editor, editor).execute()
                editor.refreshShapeControls()
            }

            9 -> {
                // This branch does not check isBusy, so the picker opens even while the editor is
                // busy.
                editor.openShapePicker()
            }

            10 -> {
                if (editor.isBusy()) return
                editor.shape = "w"
                editor.selectShape(v as ImageButton)
                editor.shapeScale = 500f
                editor.shapeLength = editor.shapeScale
                editor.shapeGap = 30f
                // This shape resets shapeRotation to 0 and sets a fixed stroke width, whatever the
                // previous shape left behind.
                editor.strokeWidth = 15f
                editor.shapeRotation = 0f
                ShapeTaskFactory.create(editor, editor).execute()
                editor.refreshShapeControls()
            }
            11 -> {
                if (editor.isBusy()) return
                editor.shape = "web"
                editor.selectShape(v as ImageButton)
                editor.shapeScale = 60f
                editor.shapeLength = editor.shapeScale
                editor.shapeCount = 10
                ShapeTaskFactory.create(editor, editor).execute()
                editor.refreshShapeControls()
            }
            12 -> {
                if (editor.isBusy()) return
                // Codes 12 to 14 call resetTool before writing their own defaults, so any field
                // they do not set is whatever resetTool leaves, and none of them calls
                // refreshShapeControls afterwards.
                editor.resetTool()
                editor.shape = "wl"
                editor.selectShape(v as ImageButton)
                editor.rotation = 0f
                editor.shapeScale = 40f
                editor.shapeLength = editor.shapeScale
                editor.strokeWidth = 30f
                editor.shapeCount = 5
                editor.shapeGap = 20f
                editor.shapeRadius = 60f
                editor.shapeRotation = 0f
                ShapeTaskFactory.create(editor, editor).execute()
            }
            13 -> {
                if (editor.isBusy()) return
                editor.resetTool()
                editor.shape = "eq"
                editor.selectShape(v as ImageButton)
                editor.shapeScale = 30f
                editor.shapeLength = editor.shapeScale
                editor.rotation = 2f
                editor.shapeRadius = 10f
                ShapeTaskFactory.create(editor, editor).execute()
            }
            14 -> {
                if (editor.isBusy()) return
                editor.resetTool()
                editor.shape = "rain2"
                editor.selectShape(v as ImageButton)
                editor.shapeScale = 40f
                editor.shapeLength = editor.shapeScale
                editor.shapeCount = 100
                editor.shapeGap = 10f
                editor.rotation = 3f
                ShapeTaskFactory.create(editor, editor).execute()
            }
            15 -> {
                if (editor.isBusy()) return
                // Each click flips shapeInverted, so two clicks return it to its previous value.
                if (editor.shapeInverted) {
                    editor.shapeInverted = false
                } else {
                    editor.shapeInverted = true
                }
                // Inversion is applied by running an EditorTask rather than a shape task.
                editor.EditorTask().execute()
            }

            16 -> {
                if (editor.isBusy()) return
                // The slider shows shapeScale for the scale-keyed shapes and strokeWidth for all
                // others; for example "w" shows strokeWidth with 50 and key "stroke", while an
                // unlisted shape such as "heart" falls to the default of 100 with key "stroke".
                editor.selectSetting(v as ImageButton, false)
                // Slider range and setting key depend on the shape type
                when (editor.shape) {
                    "web" -> editor.showSlider(500, editor.shapeScale.toInt(), 1, "scale")
                    "rain", "rain2" -> editor.showSlider(100, editor.shapeScale.toInt(), 1, "scale")
                    "e", "x", "eq", "line", "lines", "oneline" -> editor.showSlider(999, editor.shapeScale.toInt(), 1, "scale")
                    "z" -> editor.showSlider(100, editor.shapeScale.toInt(), 1, "scale")
                    "w", "w2", "wl" -> editor.showSlider(50, editor.strokeWidth.toInt(), 0, "stroke")
                    "text" -> editor.showSlider(20, editor.strokeWidth.toInt(), 0, "stroke")
                    "white_text" -> editor.showSlider(20, editor.strokeWidth.toInt(), 0, "stroke")
                    "glow_text" -> editor.showSlider(20, editor.strokeWidth.toInt(), 0, "stroke")
                    "solid_text" -> editor.showSlider(20, editor.strokeWidth.toInt(), 0, "stroke")
                    "particle" -> editor.showSlider(20, editor.strokeWidth.toInt(), 0, "stroke")
                    else -> editor.showSlider(100, editor.strokeWidth.toInt(), 0, "stroke")
                }
                editor.showSettingBar()
            }

            17 -> {
                if (editor.isBusy()) return
                editor.selectSetting(v as ImageButton, false)
                // This when has no else branch, so a shape not listed, such as "heart", calls no
                // showSlider, yet showSettingBar below still runs.
                when (editor.shape) {
                    "e" -> editor.showSlider(20, editor.shapeCount, 1, "count")
                    "lines" -> editor.showSlider(20, editor.shapeCount, 1, "count")
                    "x" -> editor.showSlider(4, editor.shapeCount, 1, "count")
                    "rain" -> editor.showSlider(150, editor.shapeCount, 5, "count")
                    "rain2" -> editor.showSlider(150, editor.shapeCount, 5, "count")
                    "star" -> editor.showSlider(100, editor.shapeCount, 3, "count")
                    "poly" -> editor.showSlider(10, editor.shapeCount, 3, "count")
                    "web" -> editor.showSlider(20, editor.shapeCount, 3, "count")
                    "particle" -> editor.showSlider(150, editor.shapeCount, 5, "count")
                    "wl" -> editor.showSlider(20, editor.shapeCount, 1, "count")
                }
                editor.showSettingBar()
            }

            18 -> {
                if (editor.isBusy()) return
                editor.selectSetting(v as ImageButton, false)
                // innerStar is cut to an Int, so any fractional part is dropped from the slider's
                // value.
                editor.showSlider(200, editor.innerStar.toInt(), 1, "istar")
                editor.showSettingBar()
            }

            19 -> {
                if (editor.isBusy()) return
                editor.selectSetting(v as ImageButton, false)
                // The blur slider is offered whatever the current shape.
                editor.showSlider(100, editor.brushBlur.toInt(), 0, "brush_blur")
                editor.showSettingBar()
            }

            else -> {
                // Like code 9, this path skips the isBusy check.
                editor.openShapePicker()
            }
        }
    }
}
