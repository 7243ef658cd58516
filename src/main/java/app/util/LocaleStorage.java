package app.util;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Reads the application locales that an older release stored in the app's private files, and holds
 * the serial executor meant for storage work.
 */
public final class LocaleStorage {
    private static final String LOCALES_FILE = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file";

    private LocaleStorage() {}

    /**
     * Returns the stored locale tags as one comma-separated list, or "" when nothing is stored or
     * the file cannot be read.
     */
    public static String readLocaleTags(Context context) {
        // When nothing was ever stored, openFileInput throws FileNotFoundException. That is an
        // IOException, so the method returns "".
        try (FileInputStream in = context.openFileInput(LOCALES_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Only the first "locales" element counts. Its attribute is returned as stored,
            // without splitting or checking the tags.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String tags = parser.getAttributeValue(null, "application_locales");
                    return tags == null ? "" : tags;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // a missing or damaged file counts as no stored locales
        }
        return "";
    }

    /**
     * Hands queued tasks to the worker one at a time, in the order they were queued. Each task
     * releases the executor when it ends, which starts the next one.
     */
    public static final class SerialExecutor implements Executor {
        private final Executor worker;
        private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
        private Runnable active;

        public SerialExecutor(Executor worker) {
            this.worker = worker;
        }

        @Override public synchronized void execute(Runnable r) {
            pending.add(new ReleasingRunnable(this, r));
            // Only a task queued while none is active starts at once; the others wait in pending
            // for release.
            if (active == null) {
                release();
            }
        }

        /**
         * This is called from execute and again as each task ends. An empty queue leaves active
         * null, so the next execute starts its task at once.
         */
        synchronized void release() {
            active = pending.poll();
            if (active != null) {
                worker.execute(active);
            }
        }
    }

    /**
     * Runs each task on a new thread.
     */
    public static final class Worker implements Executor {
        @Override public void execute(Runnable r) {
            // There is no pool: every task gets its own thread. Only SerialExecutor keeps tasks
            // one at a time.
            new Thread(r).start();
        }
    }
}
