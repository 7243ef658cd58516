/*
 * Removes a Recreator.Callbacks object from the application's activity lifecycle callbacks when
 * run, so the removal can be handed to a handler or executor as a Runnable.
 */
package compat;

import android.app.Application;

public final class UnregisterCallbacks implements Runnable {
    private final Application application;
    private final Recreator.Callbacks callbacks;

    public UnregisterCallbacks(Application application, Recreator.Callbacks callbacks) {
        this.application = application;
        this.callbacks = callbacks;
    }

    @Override public void run() {
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }
}
