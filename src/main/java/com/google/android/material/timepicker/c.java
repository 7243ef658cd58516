package com.google.android.material.timepicker;

/**
 * Something with one deferred update to run.
 */
public interface c {
    /**
     * The only abstract method, so a Kotlin lambda can stand in for it, as CompatRunnableTest
     * does.
     */
    void n();
}
