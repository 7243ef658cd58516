/*
 * Reacts to focus changes in a way chosen by kind. Kinds 0 and 1 treat target as an EditorActivity
 * and force the soft keyboard up through its InputMethodManager when the view gains focus, doing
 * nothing when focus is lost. Any other kind treats target as a FocusTracker, stores the new focus
 * state and refreshes it, and on focus loss also deactivates the tracker and clears its pending
 * update.
 */
package app.editor.listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.alrelin.red.EditorActivity
import focus.FocusTracker

class FocusKeyboardListener(private val kind: Int, private val target: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val act = target as EditorActivity
                if (hasFocus) (act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
            1 -> {
                val act = target as EditorActivity
                if (hasFocus) (act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
            else -> {
                val tracker = target as FocusTracker
                tracker.hasFocus = hasFocus
                tracker.refreshState()
                // This runs after refreshState, so the refresh still sees the tracker active with
                // any pending update.
                if (!hasFocus) {
                    tracker.setActive(false)
                    tracker.pendingUpdate = false
                }
            }
        }
    }
}
