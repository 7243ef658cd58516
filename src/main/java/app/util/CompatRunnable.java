/*
 * Runs one of several deferred jobs, picked by the integer type given at construction, against an
 * untyped target. Type 0 treats the target as a Context. On API 33 and later it restores stored
 * locale tags into the platform locale manager, then enables a holder component so the work is
 * skipped afterwards. Type 1 recreates an Activity, using reflective relaunch hooks below API 28
 * and otherwise Activity.recreate. Type 2 runs a dispatch task on a lifecycle registry's executor.
 * Any other type casts the target to class c and calls n.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;

import compat.Recreator;
import compat.TokenUpdate;
import compat.UnregisterCallbacks;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Iterator;

import lifecycle.Registry;

import locales.AppLocaleList;
import locales.BuildVersion;
import locales.PlatformLocaleList;

import tasks.DispatchRunnable;

public final class CompatRunnable implements Runnable {
    /**
     * Selects the branch in run. The values 0, 1 and 2 have their own branches, and every other
     * value goes to the default branch.
     */
    public final int type;
    /**
     * Cast in run to Context, Activity, Registry or c according to type, so a target that does not
     * match its type fails with ClassCastException.
     */
    public final Object target;

    public CompatRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override public final void run() {
        switch (this.type) {
            case 0:
                Context context = (Context)this.target;
                // On API 33 and later this runs once per install. The holder component being
                // enabled marks the locale hand-over as done.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager pm = context.getPackageManager();
                    if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        AppLocaleList appLocales;
                        // When BuildVersion.isAtLeastT is true, the current app locales come from
                        // the platform service reached through a live delegate; otherwise they
                        // come from the in-memory sAppLocales.
                        if (BuildVersion.isAtLeastT()) {
                            // the first delegate that has a context supplies the locale service
                            Object localeManager = null;
                            Iterator<WeakReference<LocaleDelegate>> it = LocaleDelegate.activeDelegates.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                // A cleared weak reference, or a delegate whose getContext returns
                                // null (as the base class does), is skipped. If no entry yields a
                                // context, localeManager stays null.
                                LocaleDelegate delegate = it.next().get();
                                if (delegate != null) {
                                    Context delegateContext = delegate.getContext();
                                    if (delegateContext != null) {
                                        localeManager = delegateContext.getSystemService(Context.LOCALE_SERVICE);
                                        break;
                                    }
                                }
                            }
                            if (localeManager != null) {
                                LocaleList localeList = LocaleDelegate.LocaleManagerApi.getApplicationLocales(localeManager);
                                appLocales = new AppLocaleList(new PlatformLocaleList(localeList));
                            } else {
                                // With no service reached, the app locales count as empty, which
                                // leads into the restore from storage below.
                                appLocales = AppLocaleList.EMPTY;
                            }
                        } else {
                            appLocales = LocaleDelegate.sAppLocales;
                            if (appLocales == null) {
                                appLocales = AppLocaleList.EMPTY;
                            }
                        }
                        // Stored tags are written only when no app locales are set, so locales the
                        // platform already holds are not overwritten. forLanguageTags parses a
                        // comma-separated tag string, so "en-US,fr" gives a two-entry list.
                        if (appLocales.impl.isEmpty()) {
                            String serializableLocales = LocaleStorage.readLocaleTags(context);
                            // Fetched from this Context rather than through a delegate, so the
                            // restore can happen even when no delegate is registered.
                            Object localeManager = context.getSystemService(Context.LOCALE_SERVICE);
                            if (localeManager != null) {
                                LocaleDelegate.LocaleManagerApi.setApplicationLocales(localeManager, LocaleDelegate.LocaleListApi.forLanguageTags(serializableLocales));
                            }
                        }
                        // The component is enabled even when no locale
                        // service was found, so the hand-over is not retried.
                        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                return;
            case 1:
                Activity activity = (Activity)this.target;
                if (activity.isFinishing()) {
                    return;
                }
                // From API 28 the platform recreate is used directly, and the reflective path
                // below is never reached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity.recreate();
                    return;
                }
                // below API 28 the activity is relaunched through reflection where possible
                boolean isApi27 = Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
                Method recreateMethod = Recreator.relaunchMethod;
                boolean recreated = false;
                // The reflective path needs a stop hook in every case, and on API 27 it also needs
                // the relaunch method. Without these, control goes straight to the plain recreate
                // at the end.
                if ((!isApi27 || recreateMethod != null) && (Recreator.fallbackStopMethod != null || Recreator.stopMethod != null)) {
                    try {
                        // The activity's token and main thread object are read through Recreator's
                        // reflected fields. A null from either one skips the reflective path and
                        // leaves recreated false.
                        Object token = Recreator.tokenField.get(activity);
                        if (token != null) {
                            Object mainThread = Recreator.mainThreadField.get(activity);
                            if (mainThread != null) {
                                Application app = activity.getApplication();
                                // Callbacks are registered before the token update is posted. Once
                                // the relaunch call has been made, their removal is posted in the
                                // finally block whether that call returns or throws.
                                Recreator.Callbacks callbacks = new Recreator.Callbacks(activity);
                                app.registerActivityLifecycleCallbacks(callbacks);
                                Handler mainHandler = Recreator.mainHandler;
                                try {
                                    mainHandler.post(new TokenUpdate(callbacks, token));
                                    try {
                                        if (isApi27) {
                                            // The API 27 relaunch takes nine arguments: the token
                                            // first, 0 at index 3, false at indices 4, 7 and 8,
                                            // and null in the remaining slots.
                                            Object[] args = new Object[9];
                                            args[0] = token;
                                            args[3] = 0;
                                            args[4] = false;
                                            args[7] = false;
                                            args[8] = false;
                                            recreateMethod.invoke(mainThread, args);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        mainHandler.post(new UnregisterCallbacks(app, callbacks));
                                    }
                                    // Reached only when the token post, the relaunch call and the
                                    // unregister post all complete without throwing.
                                    recreated = true;
                                } catch (Throwable throwable) {
                                    // Fall through to use Activity.recreate();
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Fall through to use Activity.recreate();
                    }
                }
                // Covers every case where the reflective path was skipped or threw before
                // recreated was set.
                if (!recreated) {
                    activity.recreate();

                }
                return;
            case 2:
                Registry lifecycleRegistry = (Registry)this.target;

                // The registry is wrapped in a DispatchRunnable built with type 5 and run on the
                // registry's own executor, not on the thread that calls run.
                DispatchRunnable dispatchTask = new DispatchRunnable(5, lifecycleRegistry);
                lifecycleRegistry.executor.execute(dispatchTask);
                return;
            default:
                ((com.google.android.material.timepicker.c)this.target).n();
        }
    }
}
