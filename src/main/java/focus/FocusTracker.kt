package focus

/** A view state that follows the focus of its text field: the target FocusKeyboardListener takes for kinds other than 0 and 1. */
abstract class FocusTracker {
    /**
     * Starts false: a new tracker assumes its field has no focus.
     */
    var hasFocus = false
    var pendingUpdate = false

    /** Redraws the state after a focus change. */
    abstract fun refreshState()

    abstract fun setActive(active: Boolean)
}
