/*
 * Handles a click on a preset button by resetting brightness and contrast, storing the button's
 * label and the chosen preset colors, and turning off gradient and texture modes. It then starts a
 * render and refreshes the color button. The mode selects one of four palettes, and the index
 * selects the entry within it.
 */
package app.editor.listeners

import android.view.View
import android.widget.Button
import com.alrelin.red.EditorActivity

/**
 * Both mode and index are fixed when the listener is created. The index is looked up in whichever
 * palette the mode selects.
 */
class ShapeClickListener(val activity: EditorActivity, val index: Int, val mode: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // A click while the activity reports busy is dropped before any state changes.
                if (activity.isBusy()) return
                // The NEON flavor resets brightness to 100 and every other flavor to 0. Contrast
                // resets to 1 before the levels are applied.
                activity.brightness = if (activity.appVariant == "NEON") 100F else 0F
                activity.contrast = 1F
                // applyLevels runs after both resets, so it applies the default levels and not
                // those of the previous preset.
                activity.applyLevels()

                activity.setButtonSelected(activity.ib_bg, true)
                // The clicked view must be a Button, because its text becomes the selected name.
                activity.selectedName = (view as Button).text.toString()
                activity.selectedPresetColors = activity.firstPalette[index]
                activity.gradientMode = false
                activity.textureMode = false

                // A new render task is started only after every selection field above has been
                // set.
                activity.RenderTask().execute()
                // Only mode 0 calls updateSelection; modes 1 and 2 and the else branch skip it.
                activity.updateSelection()
                // The color button is refreshed last, using the preset colors just stored.
                activity.updateColorButton(activity.ib_color, activity.colorIcon, activity.selectedPresetColors)
            }
            // This branch matches mode 0 except that it reads secondPalette and skips
            // updateSelection.
            1 -> {
                if (activity.isBusy()) return
                activity.brightness = if (activity.appVariant == "NEON") 100F else 0F
                activity.contrast = 1F
                activity.applyLevels()

                activity.setButtonSelected(activity.ib_bg, true)
                activity.selectedName = (view as Button).text.toString()
                activity.selectedPresetColors = activity.secondPalette[index]
                activity.gradientMode = false
                activity.textureMode = false

                activity.RenderTask().execute()
                activity.updateColorButton(activity.ib_color, activity.colorIcon, activity.selectedPresetColors)
            }
            2 -> {
                if (activity.isBusy()) return
                activity.brightness = if (activity.appVariant == "NEON") 100F else 0F
                activity.contrast = 1F
                activity.applyLevels()

                activity.setButtonSelected(activity.ib_bg, true)
                activity.selectedName = (view as Button).text.toString()
                activity.selectedPresetColors = activity.thirdPalette[index]
                activity.gradientMode = false
                activity.textureMode = false

                activity.RenderTask().execute()
                activity.updateColorButton(activity.ib_color, activity.colorIcon, activity.selectedPresetColors)
            }
            else -> {
                if (activity.isBusy()) return
                activity.brightness = if (activity.appVariant == "NEON") 100F else 0F
                activity.contrast = 1F
                activity.applyLevels()

                activity.setButtonSelected(activity.ib_bg, true)
                activity.selectedName = (view as Button).text.toString()
                activity.selectedPresetColors = activity.fourthPalette[index]
                activity.gradientMode = false
                activity.textureMode = false

                activity.RenderTask().execute()
                activity.updateColorButton(activity.ib_color, activity.colorIcon, activity.selectedPresetColors)
            }
        }
    }
}
