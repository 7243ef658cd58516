package app.editor.listeners

import android.view.View
import android.widget.Button
import com.alrelin.red.EditorActivity

/**
 * mode picks the palette: 0 first, 1 second, 2 third, any other value fourth. index is the
 * position within it.
 */
class ShapeClickListener(val activity: EditorActivity, val index: Int, val mode: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // Returns before any state changes while the activity reports busy.
                if (activity.isBusy()) return
                // NEON resets to level 100 and every other effect to 0. Scale resets to 1 before
                // the levels are applied.
                activity.effectLevel = if (activity.effectName == "NEON") 100F else 0F
                activity.effectScale = 1F
                activity.applyLevels()

                activity.setButtonSelected(activity.ib_bg, true)
                // Throws if view is null or is not a Button.
                activity.selectedName = (view as Button).text.toString()
                // Only this palette entry is forced non-null, so a null entry here throws.
                activity.selectedColor = activity.firstPalette[index]!!
                activity.gradientMode = false
                // A solid colour turns off gradient and texture modes before the render starts.
                activity.textureMode = false

                activity.RenderTask().execute()
                // updateSelection runs only for mode 0.
                activity.updateSelection()
                activity.updateColorButton(activity.ib_color, activity.colorIcon, activity.selectedColor)
            }
            1 -> {
                if (activity.isBusy()) return
                activity.effectLevel = if (activity.effectName == "NEON") 100F else 0F
                activity.effectScale = 1F
                activity.applyLevels()

                activity.setButtonSelected(activity.ib_bg, true)
                activity.selectedName = (view as Button).text.toString()
                activity.selectedColor = activity.secondPalette[index]
                activity.gradientMode = false
                activity.textureMode = false

                activity.RenderTask().execute()
                activity.updateColorButton(activity.ib_color, activity.colorIcon, activity.selectedColor)
            }
            2 -> {
                if (activity.isBusy()) return
                activity.effectLevel = if (activity.effectName == "NEON") 100F else 0F
                activity.effectScale = 1F
                activity.applyLevels()

                activity.setButtonSelected(activity.ib_bg, true)
                activity.selectedName = (view as Button).text.toString()
                activity.selectedColor = activity.thirdPalette[index]
                activity.gradientMode = false
                activity.textureMode = false

                activity.RenderTask().execute()
                activity.updateColorButton(activity.ib_color, activity.colorIcon, activity.selectedColor)
            }
            else -> {
                if (activity.isBusy()) return
                activity.effectLevel = if (activity.effectName == "NEON") 100F else 0F
                activity.effectScale = 1F
                activity.applyLevels()

                activity.setButtonSelected(activity.ib_bg, true)
                activity.selectedName = (view as Button).text.toString()
                activity.selectedColor = activity.fourthPalette[index]
                activity.gradientMode = false
                activity.textureMode = false

                activity.RenderTask().execute()
                activity.updateColorButton(activity.ib_color, activity.colorIcon, activity.selectedColor)
            }
        }
    }
}
