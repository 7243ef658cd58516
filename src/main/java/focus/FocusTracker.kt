package focus

/** A view state that follows the focus of its text field; FocusKeyboardListener's caller hands it in. */
abstract class FocusTracker {
    var hasFocus = false
    var pendingUpdate = false

    /** Redraws the state after a focus change. */
    abstract fun refreshState()

    abstract fun setActive(active: Boolean)
}
