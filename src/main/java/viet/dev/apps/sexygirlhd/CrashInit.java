/*
 * Installs one process-wide uncaught-exception handler that logs the crash and then hands it to
 * the handler that was the default before. init and stop are synchronized on the class, and
 * together they keep the saved handler in the static field.
 */
package viet.dev.apps.sexygirlhd;

import android.util.Log;

/**
 * Crash reporting. No crash service is bundled: uncaught exceptions are logged, then handed on.
 */
public final class CrashInit {
    private static Thread.UncaughtExceptionHandler previous;

    private CrashInit() {
    }

    public static synchronized void init() {
        // Once a handler has been saved, a second init returns here, so the logging handler is not
        // wrapped around itself.
        if (previous != null) {
            return;
        }
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("CrashInit", "Uncaught in " + thread.getName(), e);
            // The lambda reads the static field when the crash happens, so the handler that
            // receives the crash is whichever one is saved at that moment.
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    public static synchronized void stop() {
        // Puts the saved handler back and clears the field, so a later init installs the logging
        // handler again.
        if (previous != null) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            previous = null;
        }
    }
}
