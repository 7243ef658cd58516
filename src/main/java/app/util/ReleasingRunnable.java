package app.util;

/**
 * 执行 Runnable.run，然后调用 executor 的 release
 */
public final class ReleasingRunnable implements Runnable {
    public final Runnable task;
    public final LocaleStorage.SerialExecutor executor;

    /**
     * @param executor the executor whose next task starts after this one
     * @param task A task to run
     */
    public ReleasingRunnable(LocaleStorage.SerialExecutor executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    /**
     * release runs in finally, so the next task starts even when the task throws. The exception still
     * propagates.
     */
    @Override public final void run() {
        try {
            task.run();
        } finally {
            executor.release();
        }
    }
}
