package locales;

import android.os.LocaleList;

/**
 * Wraps a platform LocaleList (API 24 and later).
 */
public final class PlatformLocaleList {
    private final LocaleList list;

    public PlatformLocaleList(LocaleList list) {
        this.list = list;
    }

    /**
     * Calls the API 24 LocaleList method directly; this wrapper adds no version check.
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }
}
