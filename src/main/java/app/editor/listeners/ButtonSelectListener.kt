/*
 * Handles taps on editor option buttons: the constructor's variant picks the action and index
 * picks the entry. Variant 0 sets the inverse mode from a text view's label and applies it at
 * once. Every other variant runs only when the editor is not busy. It resets brightness, contrast
 * and adjustments, then loads a preset color set from presetGroup8, presetGroup9 or presetGroup10.
 * It then clears the custom color and gradient flags, starts a render and refreshes the color
 * button.
 */
package app.editor.listeners

import android.view.View
import android.widget.Button
import com.alrelin.red.EditorActivity

class ButtonSelectListener(val editor: EditorActivity, val index: Int, val variant: Int) : View.OnClickListener {
    
    override fun onClick(view: View?) {
        when(variant) {
            0 -> {
                // The entry at index must be non-null and its text must be a String instance;
                // otherwise the !! or the cast throws before the mode changes.
                editor.inverseMode = editor.inverseOptionViews[index]!!.text as String
                editor.setButtonActive(editor.ib_i_inverse, true)
                editor.applyInverse()
            }
            1 -> if(!editor.isBusy()) {
                editor.brightness = if(editor.mode=="NEON") 100f else 0f
                editor.contrast = 1f
                editor.resetAdjustments()
                editor.setButtonActive(editor.ib_bg, true)
                // The cast requires the clicked view to be a Button; the preset name is that
                // button's label text.
                editor.presetName = (view as Button).text.toString()
                editor.selectedPresetColors = editor.presetGroup8[index]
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
                editor.selectedPresetColors = editor.presetGroup9[index]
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
                // Any variant other than 0, 1 or 2 lands here, negative values included, so
                // variant 7 with index 3 reads presetGroup10[3].
                editor.selectedPresetColors = editor.presetGroup10[index]
                editor.customColorActive = false
                editor.customGradientActive = false
                editor.RenderTask().execute()
                editor.updateColorButton(editor.ib_color, editor.currentColor, editor.selectedPresetColors)
            }
        }
    }
}
