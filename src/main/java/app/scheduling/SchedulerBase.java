package app.scheduling;

/**
 * Base of the main-thread schedulers.
 */
public abstract class SchedulerBase {}
