/*
 * Routes taps on the editor's toolbar buttons to one of many fixed actions, chosen by the integer
 * `action` given when the listener is built, so one class serves every button. Nearly every action
 * works by writing fields on the shared `EditorActivity`. It then starts a redraw, either through
 * `activity.RenderTask().execute()` or through `ShapeTaskFactory.create(activity,
 * activity).execute()`, and the redraw call always comes after the field writes so it sees the new
 * values. Most actions first return early when `activity.isBusy()` is true, and then nothing is
 * changed. Actions 0 to 14 reset the editor, pick a colour or choose a shape with preset sizes, 15
 * randomizes the current shape, 17 opens a slider, and any unlisted code asks for confirmation in
 * a dialog.
 */
package app.editor.listeners

import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.ShapeTaskFactory
import com.alrelin.red.EditorActivity
import com.alrelin.red.R
import java.util.Random

/**
 * Each instance keeps the activity it edits and a fixed action code, so the action is chosen when
 * the listener is attached to a button, not when it is clicked.
 */
class EditorToolbarClickListener(val activity: EditorActivity, val action: Int) : View.OnClickListener {
    /**
     * `v` is the tapped view and may be null by signature. Branches that cast it with `as
     * ImageButton` throw if it is null or of another type, so those actions must be bound to
     * `ImageButton`s.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // When the activity reports itself busy the click is dropped whole, before any
                // field is touched, so a half-applied state can't reach a render that is still
                // running. The same guard opens most branches below.
                if (activity.isBusy()) {
                    return
                }

                activity.hidePanels()
                activity.resetEditor()
                activity.editMode = "CS"
                // The shape name is cleared to "0" only when there is no background image. With an
                // image loaded, the current shape name survives the reset.
                if (activity.backImage == null) {
                    activity.shapeName = "0"
                }

                activity.showImageTools()
                activity.updateToolbar()

                activity.ib_i_angle.setVisibility(View.VISIBLE)
                activity.ib_i_brightness.setVisibility(View.VISIBLE)
                activity.ib_i_contrast.setVisibility(View.VISIBLE)
                activity.ib_i_reverse.setVisibility(View.VISIBLE)
                activity.ib_i_color1.setVisibility(View.VISIBLE)
                activity.ib_i_color2.setVisibility(View.VISIBLE)
                activity.ib_i_color3.setVisibility(View.VISIBLE)

                activity.editStep = "CS1"

                // Filter and effect names are reset before `applyFilters` runs, and brightness 0
                // and contrast 1 before `applyColorAdjustments`, so each apply call works from the
                // neutral values just written.
                activity.filterName = "0"
                activity.effectName = "0"
                activity.applyFilters()

                activity.brightness = 0.0f
                activity.contrast = 1.0f
                activity.applyColorAdjustments()

                activity.selectButton(activity.ib_bg, true)
                // The background goes back to plain opaque black, with both the gradient and
                // transparency flags off. The render is started last, after every field above is
                // in place.
                activity.backgroundColor = Color.BLACK
                activity.isGradient = false
                activity.isTransparent = false
                activity.RenderTask().execute()
            }
            1 -> {
                if (activity.isBusy()) {
                    return
                }
                // `colorTarget` is set to "13" as it stands. The three components are then split
                // out of `currentColor`.
                activity.selectButton(v as ImageButton, true)
                activity.colorTarget = "13"
                // Android `Color` extracts 0..255 channels. For example, `currentColor`
                // `0xFF3366CC` gives red 51, green 102 and blue 204, which then feed both the
                // sliders and their number labels.
                activity.colorRed = Color.red(activity.currentColor)
                activity.colorGreen = Color.green(activity.currentColor)
                activity.colorBlue = Color.blue(activity.currentColor)
                // Sliders and text labels are both set from the same three ints, so they start in
                // agreement before `updateColorPreview` draws the swatch.
                activity.s_color_red.progress = activity.colorRed
                activity.s_color_green.progress = activity.colorGreen
                activity.s_color_blue.progress = activity.colorBlue
                activity.tv_color_red.text = activity.colorRed.toString()
                activity.tv_color_green.text = activity.colorGreen.toString()
                activity.tv_color_blue.text = activity.colorBlue.toString()
                activity.updateColorPreview()
            }
            2 -> {
                if (activity.isBusy()) {
                    return
                }
                // Clearing the shape name to "0" and re-rendering is the whole action; no other
                // shape field is changed here.
                activity.shapeName = "0"
                activity.RenderTask().execute()
            }
            3 -> {
                if (activity.isBusy()) {
                    return
                }
                activity.hidePanels()
                activity.highlightButton(activity.ib_shapes, activity.activeColor, activity.inactiveColor)
                activity.hsv_shapes.visibility = View.VISIBLE
                activity.hsv_shapes.smoothScrollTo(0, 0)
                activity.animateBar(activity.hsv_shapes)
                activity.ib_bg.visibility = View.VISIBLE
                // The glow button is only made visible for the "NEON" style. Otherwise its
                // visibility is left as it was, not hidden.
                if (activity.styleName == "NEON") {
                    activity.ib_glow.visibility = View.VISIBLE
                }
                // The current shape is re-drawn only when all five conditions hold: a shape is
                // chosen, it is not a text shape, it is not "custom", `layoutMode` is 2, and a
                // background image exists. If any one fails, the else path runs instead.
                if (activity.shapeName != "0" && !activity.shapeName.contains("text") && activity.shapeName != "custom" && activity.layoutMode == 2 && activity.backImage != null
                ) {
                    ShapeTaskFactory.create(activity, activity).execute()
                } else {
                    // The fallback forces `layoutMode` to 2 and scrolls the shape bar back to its
                    // start. It then fires the frame button's click listener through
                    // `callOnClick`, which runs synchronously and does nothing if no listener is
                    // attached.
                    activity.layoutMode = 2
                    activity.hsv_shapes.smoothScrollTo(0, 0)
                    activity.ib_shape_frame.callOnClick()
                }
            }
            4 -> {
                if (activity.isBusy()) {
                    return
                }
                // "level" is drawn with `RenderTask` rather than the shape task.
                // `resetShapeControls` runs before the render, and the settings panel is shown
                // afterwards.
                activity.shapeName = "level"
                activity.selectShape(v as ImageButton)
                activity.resetShapeControls()
                activity.RenderTask().execute()
                activity.showShapeSettings()
            }
            // Actions 5 and 16 both call `toggleMenu` with no busy check, so the menu can be
            // toggled during a render.
            5 -> activity.toggleMenu()
            6 -> {
                if (activity.isBusy()) {
                    return
                }
                activity.shapeName = "line"
                activity.selectShape(v as ImageButton)
                // The size depends on the layout: in layout 0 a line is 600 by 600; in any other
                // layout both sides take `defaultStroke`, so width and height always stay equal.
                val size = if (activity.layoutMode == 0) 600f else activity.defaultStroke
                activity.shapeWidth = size
                activity.shapeHeight = size
                ShapeTaskFactory.create(activity, activity).execute()
                activity.showShapeSettings()
            }
            7 -> {
                if (activity.isBusy()) {
                    return
                }
                activity.shapeName = "rect"
                activity.selectShape(v as ImageButton)
                // In layout 0 the previous `strokeWidth` is kept. In every other layout it is
                // replaced by `defaultStroke`. Branches 8 and 9 follow the same rule.
                if (activity.layoutMode != 0) {
                    activity.strokeWidth = activity.defaultStroke
                }
                activity.shapeWidth = 150.0f
                activity.shapeHeight = 150.0f
                activity.cornerRadius = 25.0f
                ShapeTaskFactory.create(activity, activity).execute()
                activity.showShapeSettings()
            }
            8 -> {
                if (activity.isBusy()) {
                    return
                }
                activity.shapeName = "square"
                activity.selectShape(v as ImageButton)
                if (activity.layoutMode != 0) {
                    activity.strokeWidth = activity.defaultStroke
                }
                activity.shapeWidth = 300.0f
                activity.shapeHeight = 300.0f
                // The "square" preset is a 300 by 300 shape with 4 vertices turned by 45 degrees.
                activity.shapeAngle = 45.0f
                activity.vertexCount = 4
                ShapeTaskFactory.create(activity, activity).execute()
                activity.showShapeSettings()
            }
            9 -> {
                if (activity.isBusy()) {
                    return
                }
                activity.shapeName = "star"
                activity.selectShape(v as ImageButton)
                if (activity.layoutMode != 0) {
                    activity.strokeWidth = activity.defaultStroke
                }
                activity.shapeWidth = 300.0f
                activity.shapeHeight = 300.0f
                // The star gets 8 points, an inner radius of 100 against a 300 size, and an angle
                // of -90.
                activity.vertexCount = 8
                activity.innerRadius = 100.0f
                activity.shapeAngle = -90.0f
                ShapeTaskFactory.create(activity, activity).execute()
                activity.showShapeSettings()
            }
            10 -> {
                if (activity.isBusy()) {
                    return
                }
                activity.shapeName = "grid"
                activity.selectShape(v as ImageButton)
                // Unlike the rect, square and star presets, grid sets its stroke width to 5 in
                // every layout mode.
                activity.shapeWidth = 100.0f
                activity.shapeHeight = 100.0f
                activity.strokeWidth = 5.0f
                ShapeTaskFactory.create(activity, activity).execute()
                activity.showShapeSettings()
            }
            11 -> {
                if (activity.isBusy()) {
                    return
                }
                activity.shapeName = "wavetv"
                activity.selectShape(v as ImageButton)
                activity.shapeAngle = 0.0f
                activity.strokeWidth = 6.0f
                activity.interval = 50.0f
                activity.resetShapeControls()
                // ib_gest ib_move
                activity.ib_gest.visibility = View.GONE
                activity.ib_move.visibility = View.GONE
                // "wavetv" is rendered through `RenderTask`, after its angle, stroke and interval
                // are set and its controls are reset.
                activity.RenderTask().execute()
                activity.showShapeSettings()
            }
            12 -> {
                if (activity.isBusy()) {
                    return
                }
                // The shape's rotation, radius, offsets and mirroring are reset before the shape name changes.
                activity.stopAnimation()
                // The wave, particle and w2 branches stop the animation first, and none of them
                // calls `showShapeSettings`.
                activity.shapeName = "wave"
                activity.selectShape(v as ImageButton)
                activity.shapeAngle = 1.0f
                activity.resetShapeControls()
                // ib_gest ib_move
                activity.ib_gest.visibility = View.GONE
                activity.ib_move.visibility = View.GONE
                activity.RenderTask().execute()
            }
            13 -> {
                if (activity.isBusy()) {
                    return
                }
                activity.stopAnimation()
                activity.shapeName = "particle"
                activity.selectShape(v as ImageButton)
                // The particle preset uses a 50 by 50 size, no stroke and 100 for `vertexCount`.
                activity.shapeWidth = 50.0f
                activity.strokeWidth = 0.0f
                activity.shapeHeight = 50.0f
                activity.vertexCount = 100
                ShapeTaskFactory.create(activity, activity).execute()
            }
            14 -> {
                if (activity.isBusy()) {
                    return
                }
                activity.stopAnimation()
                activity.shapeName = "w2"
                activity.selectShape(v as ImageButton)
                activity.shapeWidth = 500.0f
                activity.shapeHeight = 500.0f
                activity.cornerRadius = 60.0f
                activity.strokeWidth = 15.0f
                // The w2 preset is 500 by 500 with corner radius 60, stroke 15 and roundness 0.
                activity.roundness = 0.0f
                ShapeTaskFactory.create(activity, activity).execute()
            }
            15 -> {
                if (activity.isBusy()) {
                    return
                }
                // Randomize the parameters of the current shape
                when (activity.shapeName) {
                    "x" -> {
                        // Kotlin's `IntRange.random()` includes both ends, so `(1..900)` yields
                        // any whole number from 1 to 900. It is converted to a float after
                        // drawing, so sizes are always whole numbers. Most shapes copy the width
                        // into the height to keep them square.
                        activity.shapeWidth = (1..900).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                        activity.mirrored = Random().nextBoolean()
                        activity.vertexCount = (1..4).random()
                        val flip = Random().nextBoolean()
                        // `vertexCount` was just drawn from 1..4, so exactly one of the four cases
                        // always sets `sideMask`. For 2 and 3 the coin flip picks between two
                        // masks, for example 2 with flip true gives 13.
                        if (activity.vertexCount == 1) {
                            activity.sideMask = 3
                        } else if (activity.vertexCount == 2) {
                            activity.sideMask = if (flip) 13 else 24
                        } else if (activity.vertexCount == 3) {
                            activity.sideMask = if (flip) 123 else 134
                        } else if (activity.vertexCount == 4) {
                            activity.sideMask = 1234
                        }
                    }
                    "line" -> {
                        activity.shapeWidth = (1..900).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                        activity.shapeAngle = (-180..180).random().toFloat()
                        activity.mirrored = Random().nextBoolean()
                    }
                    "triangle" -> {
                        activity.strokeWidth = (0..250).random().toFloat()
                        activity.shapeWidth = (200..1000).random().toFloat()
                        activity.shapeAngle = (-180..180).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                        activity.mirrored = Random().nextBoolean()
                    }
                    "square" -> {
                        activity.strokeWidth = (0..250).random().toFloat()
                        activity.shapeWidth = (200..1000).random().toFloat()
                        activity.shapeAngle = (-180..180).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                        activity.mirrored = Random().nextBoolean()
                    }
                    "rect" -> {
                        activity.strokeWidth = (0..250).random().toFloat()
                        activity.shapeWidth = (50..200).random().toFloat()
                        activity.roundness = (0..100).random().toFloat()
                        activity.cornerRadius = (10..60).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                        // The rect angle is never random in degrees: it is either 90 or 0, with a
                        // coin flip choosing between them.
                        activity.shapeAngle = if (Random().nextBoolean()) 90f else 0f
                    }
                    "ring" -> {
                        activity.strokeWidth = (0..250).random().toFloat()
                        activity.shapeHeight = (200..1000).random().toFloat()
                        activity.shapeWidth = activity.shapeHeight
                        activity.mirrored = Random().nextBoolean()
                    }
                    "grid2" -> {
                        // "grid2" moves only its offsets, each in -900..900; its size and angle
                        // are left as they were.
                        activity.offsetX = (-900..900).random().toFloat()
                        activity.offsetY = (-900..900).random().toFloat()
                    }
                    "wl" -> {
                        activity.strokeWidth = (2..50).random().toFloat()
                        activity.vertexCount = (1..15).random()
                        activity.cornerRadius = (10..60).random().toFloat()
                        // `(0..1).random()` gives only 0 or 1, so the angle becomes 0f or 1f.
                        activity.shapeAngle = (0..1).random().toFloat()
                        activity.interval = (1..200).random().toFloat()
                        // This assignment overwrites the cornerRadius drawn above, so
                        // only 2..75 takes effect.
                        activity.cornerRadius = (2..75).random().toFloat()
                    }
                    "grid" -> {
                        activity.offsetX = (-900..900).random().toFloat()
                        activity.offsetY = (-900..900).random().toFloat()
                        activity.shapeWidth = (5..245).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                    }
                    "heart" -> {
                        activity.strokeWidth = (0..250).random().toFloat()
                        activity.shapeHeight = (50..400).random().toFloat()
                        activity.shapeWidth = activity.shapeHeight
                        activity.shapeAngle = (-45..45).random().toFloat()
                        activity.mirrored = Random().nextBoolean()
                    }
                    "w" -> {
                        activity.shapeWidth = (10..900).random().toFloat()
                        activity.strokeWidth = (2..50).random().toFloat()
                        activity.cornerRadius = (10..60).random().toFloat()
                        activity.shapeAngle = (0..3).random().toFloat()
                        activity.interval = (0..1).random().toFloat()
                        // As in "wl", the second `cornerRadius` draw replaces the first, so the
                        // value kept is in 2..75.
                        activity.cornerRadius = (2..75).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                    }
                    "portal" -> {
                        activity.strokeWidth = (0..250).random().toFloat()
                        activity.shapeWidth = (100..600).random().toFloat()
                        activity.cornerRadius = (10..60).random().toFloat()
                        activity.shapeAngle = (-180..180).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                    }
                    "poly" -> {
                        activity.strokeWidth = (0..250).random().toFloat()
                        activity.vertexCount = (3..10).random()
                        activity.shapeWidth = (200..1000).random().toFloat()
                        activity.shapeAngle = (-180..180).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                        activity.mirrored = Random().nextBoolean()
                    }
                    "frame" -> {
                        activity.strokeWidth = (0..250).random().toFloat()
                        activity.shapeWidth = (1..200).random().toFloat()
                        // The frame height is derived from the width so the two always add up to
                        // 500. For example, width 120 gives height 380, and the width range 1..200
                        // keeps the height between 300 and 499.
                        activity.shapeHeight = 500f - activity.shapeWidth
                        activity.shapeAngle = (-30..30).random().toFloat()
                        activity.roundness = (0..100).random().toFloat()
                    }
                    "star" -> {
                        activity.strokeWidth = (0..100).random().toFloat()
                        activity.innerRadius = (0..250).random().toFloat()
                        activity.vertexCount = (3..10).random()
                        activity.shapeWidth = (200..1000).random().toFloat()
                        activity.shapeAngle = (-180..180).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                        activity.mirrored = Random().nextBoolean()
                    }
                    "level" -> {
                        activity.offsetX = (-600..600).random().toFloat()
                        activity.offsetY = (-600..600).random().toFloat()
                        // `(0..3)` gives one of four whole values 0, 1, 2 or 3 for the angle,
                        // unlike shapes that draw it from -180..180.
                        activity.shapeAngle = (0..3).random().toFloat()
                    }
                    "half" -> {
                        activity.offsetX = (-1500..1500).random().toFloat()
                        activity.offsetY = (-1500..1500).random().toFloat()
                        activity.shapeAngle = (0..3).random().toFloat()
                    }
                    "lines" -> {
                        activity.shapeWidth = (1..200).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                        activity.shapeAngle = (0..3).random().toFloat()
                        activity.vertexCount = (1..15).random()
                        activity.interval = (1..400).random().toFloat()
                    }
                    "oneline" -> {
                        activity.shapeWidth = (1..900).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                        activity.shapeAngle = (0..3).random().toFloat()
                        activity.mirrored = Random().nextBoolean()
                    }
                    "eq" -> {
                        activity.shapeWidth = (1..200).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                    }
                    "e" -> {
                        activity.shapeWidth = (1..200).random().toFloat()
                        activity.shapeHeight = activity.shapeWidth
                        activity.shapeAngle = (-180..180).random().toFloat()
                        activity.vertexCount = (1..15).random()
                        activity.cornerRadius = (0..100).random().toFloat()
                        activity.interval = (1..400).random().toFloat()
                    }
                }
                // For a shape name not listed above, nothing is randomized, but the render still
                // runs with the unchanged values.
                activity.RenderTask().execute()
            }
            16 -> activity.toggleMenu()
            17 -> {
                if (activity.isBusy()) {
                    return
                }
                // The button is selected with `false` as the second argument here, where most
                // other branches pass `true`.
                activity.selectButton(v as ImageButton, false)
                // The interval slider range depends on the current shape
                when (activity.shapeName) {
                    "wavex" -> {
                        // `interval.toInt()` truncates toward zero, so an interval of 37.8 opens
                        // the slider at 37. The first and third arguments change per shape, and
                        // both "wavex" and "wavetv" use 100 and 1.
                        activity.showSlider(100, activity.interval.toInt(), 1, "interval")
                    }
                    "wavetv" -> {
                        activity.showSlider(100, activity.interval.toInt(), 1, "interval")
                    }
                    "w" -> {
                        activity.showSlider(100, activity.interval.toInt(), 0, "interval")
                    }
                    "w2" -> {
                        activity.showSlider(100, activity.interval.toInt(), 0, "interval")
                    }
                    "z" -> {
                        activity.showSlider(30, activity.interval.toInt(), 0, "interval")
                    }
                    "eq" -> {
                        // For "eq" the slider runs from 10 to 20.
                        activity.showSlider(20, activity.interval.toInt(), 10, "interval")
                    }
                    "wl" -> {
                        activity.showSlider(500, activity.interval.toInt(), 0, "interval")
                    }
                    else -> {
                        // Any shape without its own case gets the arguments 900 and 10.
                        activity.showSlider(900, activity.interval.toInt(), 10, "interval")
                    }
                }
                // The slider is set up before the panel that holds it is shown.
                activity.showSliderPanel()
            }
            // Action 18 only selects the tapped button, with no busy check and no render.
            18 -> activity.selectButton(v as ImageButton, true)
            else -> {
                if (activity.isBusy()) {
                    return
                }
                activity.selectButton(v as ImageButton, true)
                // Every action code not matched above lands here. The dialog can't be dismissed by
                // back or an outside tap, so the user must choose. "Yes" runs a `DeclineListener`
                // built with code 2, and "No" has no listener, so it just closes the dialog.
                AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.cancel_eraser))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.yes), DeclineListener(activity, 2))
                    .setNegativeButton(activity.getString(R.string.no), null).show()
            }
        }
    }
}
