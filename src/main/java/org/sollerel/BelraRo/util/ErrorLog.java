/*
 * Forwards each logging call unchanged to a static Logger method and keeps no state, so calls may
 * come in any order; several names share one target, for example d and debug both reach
 * logDebugTagged, and e, the two-argument error and exception all reach logErrorWithException. The
 * calls without a tag go to the untagged Logger methods.
 */
package org.sollerel.BelraRo.util;

/** The older logging calls of the program, written to {@link Logger} (the app log file and logcat). */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static void d(String tag, String msg) {
        Logger.logDebugTagged(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.logDebugTagged(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.logInfoTagged(tag, msg);
    }

    public static void info(String msg) {
        Logger.logInfo(msg);
    }

    public static void taggedInfo(String tag, String msg) {
        Logger.logInfoTagged(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.logWarningTagged(tag, msg);
    }

    public static void warn(String msg) {
        Logger.logWarning(msg);
    }

    public static void warning(String tag, String msg) {
        Logger.logWarningTagged(tag, msg);
    }

    public static void e(String msg, Throwable tr) {
        Logger.logErrorWithException(msg, tr);
    }

    public static void error(String msg) {
        Logger.logError(msg);
    }

    public static void error(String msg, Throwable tr) {
        Logger.logErrorWithException(msg, tr);
    }

    public static void exception(String msg, Throwable tr) {
        Logger.logErrorWithException(msg, tr);
    }

    /**
     * Unlike the other methods, this one passes a tag with a Throwable, so it calls the general
     * Logger.log and gives it the fixed first argument 3.
     */
    public static void taggedException(String tag, String msg, Throwable tr) {
        Logger.log(3, tag, msg, tr);
    }
}
