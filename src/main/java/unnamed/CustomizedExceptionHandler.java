package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of every uncaught exception to a file in the given folder of the
 * device storage, then hands the exception on to the handler that was installed before.
 */
public final class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String localPath;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CustomizedExceptionHandler(String localPath) {
        this.localPath = localPath;
        // Read at construction, so it chains to whichever handler was the default then; null means
        // there is none to call.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        File dir = new File(Environment.getExternalStorageDirectory(), localPath);
        // isDirectory is checked first so an existing folder is reused; mkdirs also makes missing
        // parents. If both fail, nothing is written but the earlier handler still runs.
        if (dir.isDirectory() || dir.mkdirs()) {
            // Named by the current millisecond; FileWriter truncates, so two crashes in one
            // millisecond leave only the later trace.
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".stacktrace")))) {
                e.printStackTrace(out);
            } catch (IOException ignored) {
                // nothing more can be done while the app is failing
            }
        }
        // Passed on after writing, so the usual crash handling still follows.
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }
}
