package lifecycle;

import java.util.concurrent.Executor;

/**
 * Something whose dispatch must run on its own executor.
 */
public abstract class Registry {
    /**
     * Set once; dispatch goes through this executor, not the caller's thread, as
     * CompatRunnableTest checks for kind 2.
     */
    public final Executor executor;

    protected Registry(Executor executor) {
        this.executor = executor;
    }

    public abstract void dispatch();
}
