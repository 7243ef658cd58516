package locales;

import android.os.LocaleList;

/**
 * The application's locale list. EMPTY needs API 24 when first read.
 */
public final class AppLocaleList {
    /**
     * Built during class initialisation, so the first use of this class calls the API 24 method.
     */
    public static final AppLocaleList EMPTY = new AppLocaleList(new PlatformLocaleList(LocaleList.getEmptyLocaleList()));

    public final PlatformLocaleList impl;

    public AppLocaleList(PlatformLocaleList impl) {
        this.impl = impl;
    }
}
