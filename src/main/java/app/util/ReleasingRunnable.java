package app.util;

/**
 * 执行 Runnable.run，然后调用 lock 的 release
 */
public final class ReleasingRunnable implements Runnable {
    public final Runnable task;
    public final FocusListener.SerialLock lock;

    /**
     * @param lock A LOCK
     * @param task A task to run
     */
    public ReleasingRunnable(FocusListener.SerialLock lock, Runnable task) {
        this.lock = lock;
        this.task = task;
    }

    /**
     * release runs in finally, so the lock is freed even when the task throws. The exception still
     * propagates.
     */
    @Override public final void run() {
        final FocusListener.SerialLock lock = this.lock;
        final Runnable task = this.task;
        try {
            task.run();
        } finally {
            lock.release();
        }
    }
}
