package app.scheduling;

/**
 * Base of the project's dispatchers. It holds no state and declares no work of its own.
 */
public abstract class Dispatcher {}
