package app.base;

import android.os.Handler;

/**
 * The component that runs its work on the given handler's thread.
 */
public final class HandlerDispatcher extends BaseComponent {
    private final Handler handler;

    public HandlerDispatcher(Handler handler) {
        if (handler == null) {
            throw new NullPointerException("handler");
        }
        this.handler = handler;
    }
}
