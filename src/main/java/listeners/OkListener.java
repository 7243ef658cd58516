package listeners;

import com.alrelin.red.LaunchActivity;

import actions.ClickAction;

/** The launch screen's background tap: the same actions as ClickAction. */
public final class OkListener extends ClickAction {
    /**
     * Adds nothing: kind and activity go straight to ClickAction.
     */
    public OkListener(int kind, LaunchActivity activity) {
        super(kind, activity);
    }
}
