package org.sollerel.BelraRo.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Reports an error that the program goes on after: to the log, and to Crashlytics as a non-fatal. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable e) {
        Logger.logErrorWithException("ErrorReporter", e);
        // Any throwable from Crashlytics is swallowed, so report never throws. The log line is
        // always written first.
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Throwable t) {
            // Crashlytics is not set up in this process
        }
    }
}
