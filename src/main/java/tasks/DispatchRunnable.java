package tasks;

import lifecycle.Registry;

/**
 * Runs one job on a registry; kind 5 is its dispatch, the only kind there is.
 */
public final class DispatchRunnable implements Runnable {
    private final int kind;
    private final Registry registry;

    public DispatchRunnable(int kind, Registry registry) {
        this.kind = kind;
        this.registry = registry;
    }

    @Override public void run() {
        // Any other kind throws instead of doing nothing, so a wrong kind shows up at once.
        if (kind != 5) {
            throw new IllegalStateException("unknown kind " + kind);
        }
        // Runs on the calling thread; posting to registry.executor is up to whoever runs this.
        registry.dispatch();
    }
}
