package app.base;

import android.os.Handler;

/**
 * Holds the handler it is given; nothing posts work to it.
 */
public final class HandlerDispatcher extends BaseComponent {
    private final Handler handler;

    public HandlerDispatcher(Handler handler) {
        // A null handler fails here, at construction, with "handler" as the message.
        if (handler == null) {
            throw new NullPointerException("handler");
        }
        this.handler = handler;
    }
}
