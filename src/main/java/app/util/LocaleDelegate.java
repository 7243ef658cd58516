/*
 * Holds shared static locale state: two lock objects, an in-memory app locale list and a set of
 * weakly held delegates, plus thin wrappers over LocaleManager and LocaleList. CompatRunnable
 * reads activeDelegates and sAppLocales when restoring locales.
 */
package app.util;

import android.app.LocaleManager;
import android.content.Context;
import android.os.LocaleList;

import androidx.collection.ArraySet;

import java.lang.ref.WeakReference;

import locales.AppLocaleList;

public abstract class LocaleDelegate {

    static {
        // Loading the class builds a serial executor over a worker, and the instance is not kept.
        new LocaleStorage.SerialExecutor(new LocaleStorage.Worker());
    }

    public static final Object sLock = new Object();

    public static final Object sSyncLock = new Object();

    public static AppLocaleList sAppLocales = null;

    /**
     * Weak references let delegates be collected while still listed, so readers must skip cleared
     * entries.
     */
    public static final ArraySet<WeakReference<LocaleDelegate>> activeDelegates = new ArraySet<>();

    public Context getContext(){
        return null;
    }

    /**
     * 直接调用 LocaleManager 读写应用的语言列表
     */
    public static final class LocaleManagerApi {
        public static LocaleList getApplicationLocales(Object localeManager) {
            return ((LocaleManager) localeManager).getApplicationLocales();
        }

        public static void setApplicationLocales(Object localeManager, LocaleList locales) {
            ((LocaleManager) localeManager).setApplicationLocales(locales);
        }
    }

    public static final class LocaleListApi {
        public static LocaleList forLanguageTags(String list) {
            return LocaleList.forLanguageTags(list);
        }
    }
}
