package locales;

import android.os.Build;

public final class BuildVersion {
    private BuildVersion() {}

    /**
     * True on Android 13 (API 33) and later.
     */
    public static boolean isAtLeastT() {
        // SDK_INT is fixed for the device, so the answer never changes while the app runs.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
