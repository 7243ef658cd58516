package content;

import android.content.Context;
import android.os.Process;

/** Permission checks against the running process. */
public final class ContextChecks {
    private ContextChecks() {
    }

    /** Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
