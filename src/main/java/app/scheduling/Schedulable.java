package app.scheduling;

/**
 * Marks a component that work can be scheduled on.
 */
public interface Schedulable {}
