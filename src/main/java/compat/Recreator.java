/*
 * Looks up, once and by reflection, the platform's ActivityThread class, the Activity fields
 * holding its main thread and its token, and the thread's stop and relaunch methods; a handle is
 * null when its lookup throws. Callbacks watches one activity instance. When that instance was
 * destroyed without ever starting, Callbacks posts a stop for the matching token to the front of
 * the main thread's queue. TokenUpdate sets the token it matches, and UnregisterCallbacks removes
 * it again; both act on the same Callbacks object.
 */
package compat;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflective handles for relaunching an activity below API 28. Each is null when this release
 * does not have it.
 */
public final class Recreator {
    /**
     * Catching Throwable while loading it covers a missing class as well as linkage errors, so
     * class initialisation does not fail on releases without it.
     */
    public static final Class<?> activityThreadClass;
    public static final Field mainThreadField;
    public static final Field tokenField;
    /** ActivityThread.performStopActivity(IBinder, boolean, String). */
    public static final Method stopMethod;
    /** ActivityThread.performStopActivity(IBinder, boolean), on releases without the String. */
    public static final Method fallbackStopMethod;
    /** ActivityThread.requestRelaunchActivity as API 27 has it. */
    public static final Method relaunchMethod;
    /**
     * Bound to the main looper, so the stop that queueStop posts runs on the main thread whichever
     * thread posted it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        Class<?> thread = null;
        try {
            thread = Class.forName("android.app.ActivityThread");
        } catch (Throwable t) {
            // stays null
        }
        activityThreadClass = thread;
        mainThreadField = activityField("mMainThread");
        tokenField = activityField("mToken");
        // These lookups must come after activityThreadClass is assigned. threadMethod reads that
        // field, so if they ran earlier they would see null and leave every method handle null.
        stopMethod = threadMethod("performStopActivity", IBinder.class, boolean.class, String.class);
        fallbackStopMethod = threadMethod("performStopActivity", IBinder.class, boolean.class);
        // All nine parameter types must match exactly; any difference gives a null handle.
        relaunchMethod = threadMethod("requestRelaunchActivity", IBinder.class, List.class, List.class,
                int.class, boolean.class, Configuration.class, Configuration.class, boolean.class, boolean.class);
    }

    private Recreator() {}

    /**
     * Searches only the fields declared by Activity itself, not by its superclasses, and makes the
     * field accessible so that later get calls on it work.
     */
    private static Field activityField(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method threadMethod(String name, Class<?>... parameterTypes) {
        if (activityThreadClass == null) {
            return null;
        }
        try {
            Method method = activityThreadClass.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Watches the activity being relaunched. Some releases destroy the old instance without
     * stopping it; when that instance is then paused, its stop is queued by hand.
     */
    public static final class Callbacks implements Application.ActivityLifecycleCallbacks {
        /** Token of the activity being relaunched, set from the main thread. */
        public Object currentlyRecreatingToken;
        /**
         * Cleared on destroy; after that, activityHash is the only thing left that identifies the
         * watched instance.
         */
        private Activity activity;
        private final int activityHash;
        private boolean started;
        private boolean destroyed;
        private boolean stopQueued;

        public Callbacks(Activity activity) {
            this.activity = activity;
            this.activityHash = activity.hashCode();
        }

        @Override public void onActivityStarted(Activity a) {
            if (a == activity) {
                started = true;
            }
        }

        @Override public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                activity = null;
                destroyed = true;
            }
        }

        /**
         * The checks short-circuit, so queueStop runs only when the watched instance was destroyed
         * without a start and no stop is queued yet. After one success, stopQueued blocks any
         * repeat and the cleared token matches nothing.
         */
        @Override public void onActivityPaused(Activity a) {
            if (destroyed && !started && !stopQueued && queueStop(a)) {
                stopQueued = true;
                currentlyRecreatingToken = null;
            }
        }

        @Override public void onActivityCreated(Activity a, Bundle state) {}

        @Override public void onActivityResumed(Activity a) {}

        @Override public void onActivityStopped(Activity a) {}

        @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}

        /**
         * Returns false when the paused activity's token is null, is not the same object as
         * currentlyRecreatingToken, or its hash differs from the watched one. Any failure while
         * reading the fields, including a null field handle, also gives false.
         */
        private boolean queueStop(Activity a) {
            try {
                Object token = tokenField.get(a);
                if (token == null || token != currentlyRecreatingToken || a.hashCode() != activityHash) {
                    return false;
                }
                Object thread = mainThreadField.get(a);
                // Posting at the front makes the stop run before messages already queued. A true
                // result means the stop was posted, not that it was performed.
                mainHandler.postAtFrontOfQueue(() -> {
                    try {
                        // stopMethod is preferred and the two-argument form is used only when it
                        // is null; a failure in either invocation is swallowed inside the posted
                        // block.
                        if (stopMethod != null) {
                            stopMethod.invoke(thread, token, false, "recreate");
                        } else {
                            fallbackStopMethod.invoke(thread, token, false);
                        }
                    } catch (Throwable t) {
                        // the activity is left as it is
                    }
                });
                return true;
            } catch (Throwable t) {
                return false;
            }
        }
    }
}
