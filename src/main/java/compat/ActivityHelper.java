package compat;

import android.app.Activity;
import android.os.Build;

public final class ActivityHelper {
    private ActivityHelper() {}

    /**
     * Asks for the permissions on API 23 and later. Older releases grant them at install time,
     * so there is nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
