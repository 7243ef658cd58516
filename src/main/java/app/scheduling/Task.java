package app.scheduling;

/**
 * A unit of work that a dispatcher runs; T is the type of the value it delivers.
 */
public abstract class Task<T> implements Runnable {}
