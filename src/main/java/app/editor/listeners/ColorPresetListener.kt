/*
 * Applies a color preset when its button is tapped, using variant to choose one of seven preset
 * groups and index to choose an entry within it. Every branch runs the same sequence, differing
 * only in the group read, and does nothing while the editor reports it is busy. The sequence
 * resets brightness to a mode-dependent value (100 in NEON mode, 0 otherwise), contrast to 1 and
 * the other adjustments. It then marks the background button active, records the button's label as
 * the preset name and stores the chosen colors. Finally it clears both custom flags, starts a
 * render and refreshes the color button with the current color and the new preset.
 */
package app.editor.listeners

import android.view.View
import android.widget.Button
import com.alrelin.red.EditorActivity

// variant selects the preset color group that index points into
class ColorPresetListener(val editor: EditorActivity, val index: Int, val variant: Int) : View.OnClickListener {
    
    override fun onClick(view: View?) {
        when(variant) {
            0 -> if(!editor.isBusy()) {
                // Brightness and contrast are set here and resetAdjustments is called right after,
                // so all three resets are in place before the render below is started.
                editor.brightness = if(editor.mode=="NEON") 100f else 0f
                editor.contrast = 1f
                editor.resetAdjustments()
                editor.setButtonActive(editor.ib_bg, true)
                // view is cast to Button, so a null view or any non-Button view throws here, after
                // the adjustments above have already been reset.
                editor.presetName = (view as Button).text.toString()
                // The preset colors are stored before the render starts and are also passed
                // explicitly to updateColorButton below; index must be within presetGroup1's
                // bounds or the lookup fails.
                editor.selectedPresetColors = editor.presetGroup1[index]
                // Both custom flags are cleared for every preset choice, so picking a preset
                // always leaves custom color and custom gradient marked inactive.
                editor.customColorActive = false
                editor.customGradientActive = false
                editor.RenderTask().execute()
                // The color button is refreshed after the render has been started, using
                // currentColor together with the preset just stored.
                editor.updateColorButton(editor.ib_color, editor.currentColor, editor.selectedPresetColors)
            }
            1 -> if(!editor.isBusy()) {
                editor.brightness = if(editor.mode=="NEON") 100f else 0f
                editor.contrast = 1f
                editor.resetAdjustments()
                editor.setButtonActive(editor.ib_bg, true)
                editor.presetName = (view as Button).text.toString()
                editor.selectedPresetColors = editor.presetGroup2[index]
                editor.customColorActive = false
                editor.customGradientActive = false
                editor.RenderTask().execute()
                editor.updateColorButton(editor.ib_color, editor.currentColor, editor.selectedPresetColors)
            }
            2 -> if(!editor.isBusy()) {
                editor.brightness = if(editor.mode=="NEON") 100f else 0f
                editor.contrast = 1f
                editor.resetAdjustments()
                editor.setButtonActive(editor.ib_bg, true)
                editor.presetName = (view as Button).text.toString()
                editor.selectedPresetColors = editor.presetGroup3[index]
                editor.customColorActive = false
                editor.customGradientActive = false
                editor.RenderTask().execute()
                editor.updateColorButton(editor.ib_color, editor.currentColor, editor.selectedPresetColors)
            }
            3 -> if(!editor.isBusy()) {
                editor.brightness = if(editor.mode=="NEON") 100f else 0f
                editor.contrast = 1f
                editor.resetAdjustments()
                editor.setButtonActive(editor.ib_bg, true)
                editor.presetName = (view as Button).text.toString()
                editor.selectedPresetColors = editor.presetGroup4[index]
                editor.customColorActive = false
                editor.customGradientActive = false
                editor.RenderTask().execute()
                editor.updateColorButton(editor.ib_color, editor.currentColor, editor.selectedPresetColors)
            }
            4 -> if(!editor.isBusy()) {
                editor.brightness = if(editor.mode=="NEON") 100f else 0f
                editor.contrast = 1f
                editor.resetAdjustments()
                editor.setButtonActive(editor.ib_bg, true)
                editor.presetName = (view as Button).text.toString()
                editor.selectedPresetColors = editor.presetGroup5[index]
                editor.customColorActive = false
                editor.customGradientActive = false
                editor.RenderTask().execute()
                editor.updateColorButton(editor.ib_color, editor.currentColor, editor.selectedPresetColors)
            }
            5 -> if(!editor.isBusy()) {
                editor.brightness = if(editor.mode=="NEON") 100f else 0f
                editor.contrast = 1f
                editor.resetAdjustments()
                editor.setButtonActive(editor.ib_bg, true)
                editor.presetName = (view as Button).text.toString()
                editor.selectedPresetColors = editor.presetGroup6[index]
                editor.customColorActive = false
                editor.customGradientActive = false
                editor.RenderTask().execute()
                editor.updateColorButton(editor.ib_color, editor.currentColor, editor.selectedPresetColors)
            }
            else -> if(!editor.isBusy()) {
                editor.brightness = if(editor.mode=="NEON") 100f else 0f
                editor.contrast = 1f
                editor.resetAdjustments()
                editor.setButtonActive(editor.ib_bg, true)
                editor.presetName = (view as Button).text.toString()
                // Any variant outside 0 to 5 lands here, so variant 6, 10 or -1 with index 2 all
                // read presetGroup7[2].
                editor.selectedPresetColors = editor.presetGroup7[index]
                editor.customColorActive = false
                editor.customGradientActive = false
                editor.RenderTask().execute()
                editor.updateColorButton(editor.ib_color, editor.currentColor, editor.selectedPresetColors)
            }
        }
    }
}
