/*
 * Declares an abstract base that joins the scheduler base class with the Schedulable interface.
 */
package app.base;

import app.scheduling.Schedulable;
import app.scheduling.SchedulerBase;

public abstract class BaseComponent extends SchedulerBase implements Schedulable {}
