/*
 * Installed as the default handler, it writes each crash to its own file named by the millisecond
 * time, as in crash-<millis>.txt, and then passes the exception to whichever default handler was
 * set when it was constructed.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

// Writes an uncaught exception's trace to the app's files dir, then hands it on to the previous handler
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        // Captured at construction, so the handler that runs after this one is whichever was the
        // default at that moment.
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        File file = new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".txt");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            error.printStackTrace(out);
        } catch (IOException ignored) {}
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
