package compat;

/**
 * Tells the callbacks which activity token is being recreated.
 */
public final class TokenUpdate implements Runnable {
    private final Recreator.Callbacks callbacks;
    private final Object token;

    public TokenUpdate(Recreator.Callbacks callbacks, Object token) {
        this.callbacks = callbacks;
        this.token = token;
    }

    /**
     * Meant for the main thread: the field is not volatile, and the lifecycle callbacks read it
     * there.
     */
    @Override public void run() {
        callbacks.currentlyRecreatingToken = token;
    }
}
