/*
 * Resets one editor setting to its default when a tool's reset button is tapped, with the tag
 * naming the setting. While the editor is not busy, a first match on the tag writes the default
 * value. For several settings that default depends on the current shapeName. A second match then
 * marks the tapped button active. It redraws only the brush for brush_blur and brush_stroke and
 * starts a full render for every other tag. A tag not named in the first match changes no value
 * but still reaches the second step.
 */
package app.editor.listeners

import android.view.View
import android.widget.ImageButton
import com.alrelin.red.EditorActivity

class ToolSettingsListener(val editor: EditorActivity, val tag: String) : View.OnClickListener {
    
    override fun onClick(view: View?) {
        if(!editor.isBusy()) {
            when(tag) {
                "brightness" -> {
                    if(editor.mode == "NEON") {
                        editor.brightness = 100f
                        // Resetting brightness, like resetting contrast below, also sets
                        // selectedFilter to -1 in both modes.
                        editor.selectedFilter = -1
                    } else {
                        editor.brightness = 0f
                        editor.selectedFilter = -1
                    }
                }
                "contrast" -> {
                    editor.contrast = 1f
                    editor.selectedFilter = -1
                }
                "rotate" -> editor.rotation = 0f
                "length" -> {
                    // The default length depends on the current shape; unknown shapes get 25.
                    editor.length = when(editor.shapeName) {
                        "wl" -> 30f
                        "w" -> 30f
                        "w2" -> 30f
                        "z" -> 100f
                        "rain" -> 10f
                        "rain2" -> 10f
                        else -> 25f
                    }
                }
                "radius" -> editor.radius = 0f
                "count" -> {
                    // Unknown shapes get a count of 3; the "x" shape also resets extraCount
                    // to 13 while its count becomes 2.
                    editor.count = when(editor.shapeName) {
                        "star" -> 8
                        "poly" -> 6
                        "e" -> 5
                        "rain" -> 100
                        "rain2" -> 100
                        "particle" -> 100
                        "web" -> 10
                        "x" -> { editor.extraCount = 13; 2 }
                        else -> 3
                    }
                }
                "scale" -> {
                    // Shapes not listed here keep their current scale; for example, with shapeName
                    // "star" the scale stays as it is, yet baseScale below is still overwritten
                    // with it.
                    when(editor.shapeName) {
                        "z" -> editor.scale = 50f
                        "wl" -> editor.scale = 30f
                        "x" -> editor.scale = 400f
                        "e" -> editor.scale = 100f
                        "line" -> editor.scale = 600f
                        "oneline" -> editor.scale = 300f
                        "lines" -> editor.scale = 100f
                        "rain" -> editor.scale = 40f
                        "rain2" -> editor.scale = 40f
                        "eq" -> editor.scale = 30f
                        else -> {}
                    }
                    // baseScale is copied after the shape match in every case, so it always equals
                    // scale right after a scale reset.
                    editor.baseScale = editor.scale
                }
                "stroke" -> {
                    // Unknown shapes get a stroke width of 0.
                    editor.strokeWidth = when(editor.shapeName) {
                        "w" -> 15f
                        "w2" -> 15f
                        "grid" -> 5f
                        "grid2" -> 50f
                        "wl" -> 30f
                        "wavex" -> 5f
                        "wavetv" -> 5f
                        else -> 0f
                    }
                }
                "brush_size" -> editor.brushSize = 70f
                "brush_blur" -> editor.brushBlur = 0f
                "istar" -> editor.innerStar = 80f
                "glow_control" -> editor.glow = 75f
                "interval" -> {
                    // "wavex" and "wavetv" share 15; unknown shapes get 200.
                    editor.interval = when(editor.shapeName) {
                        "z" -> 15f
                        "wl" -> 60f
                        "eq" -> 10f
                        "w" -> 0f
                        "w2" -> 0f
                        "wavex", "wavetv" -> 15f
                        else -> 200f
                    }
                }
            }
            // brush_size takes the else branch and starts a full render. brush_stroke, which sets
            // nothing above, still triggers redrawBrush.
            when(tag) {
                "brush_blur", "brush_stroke" -> {
                    // view is cast to ImageButton in both branches, so the tapped view must be an
                    // ImageButton or this throws after the value was already reset.
                    editor.setButtonActive(view as ImageButton, true)
                    editor.redrawBrush()
                }
                else -> {
                    editor.setButtonActive(view as ImageButton, true)
                    editor.RenderTask().execute()
                }
            }
        }
    }
}
