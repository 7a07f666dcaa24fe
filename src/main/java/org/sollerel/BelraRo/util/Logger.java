/*
 * Sends every message to Android logcat and, when allowed, appends a formatted line to a daily log
 * file. The typed helpers all pass into the synchronized log method with a numeric priority. log
 * picks the logcat level, filters by the debugLogging setting, builds a tag from the call stack
 * when none is given, then writes through the shared logWriter, which openLogFile opens on first
 * use. The static logFile directory must be set before the first file write. After any open or
 * write error, logFailed turns file output off for the rest of the run.
 */
package org.sollerel.BelraRo.util;

import android.util.Log;

import java.util.TimeZone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

import org.sollerel.BelraRo.config.AppConfig;

public abstract class Logger {

    /**
     * Shared by openLogFile and formatTimestamp, which both reset it to the current time before
     * reading it, so file names and timestamps are in GMT.
     */
    public static final Calendar logCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    /**
     * Directory that holds the log files; if it is still null when openLogFile runs, the resulting
     * exception sets logFailed.
     */
    public static File logFile;
    /**
     * Opened once on first use and then reused, so later lines go to the file that was named when
     * it was opened.
     */
    public static OutputStreamWriter logWriter = null;
    /**
     * Once true, no further file output is attempted; logcat output is unaffected.
     */
    public static boolean logFailed = false;

    // priority: 1 = debug, 2 and 5 = info, 3 = error, anything else = wtf
    public static synchronized void log(int priority, String tag, String msg, Throwable tr) {
        // The logcat tag always carries the prefix, so a null tag gives "BelraRo " with a trailing
        // space.
        String tag2 = String.format("BelraRo %s", tag == null ? "" : tag);
        String msgEx;
        String modulName;
        if (priority == 1) {
            if (tr == null)
                Log.d(tag2, msg);
            else
                Log.d(tag2, msg, tr);
        } else if (priority == 2 || priority == 5) {
            if (tr == null)
                Log.i(tag2, msg);
            else
                Log.i(tag2, msg, tr);
        } else {
            // Priorities 3 and 4, and any other value, go to logcat as errors; with no message,
            // the throwable's toString is used instead.
            if (tr == null)
                Log.e(tag2, msg);
            else {
                // redirect the throwable to logcat
                Log.e(tag2, msg == null ? tr.toString() : msg, tr);
            }
        }

        // Logcat has already been written at this point. Only priorities 1 and 2 are dropped from
        // the file when debug logging is off, so warnings (5) and verbose calls (4) still reach
        // it.
        if (priority < 3 && !(Boolean) AppConfig.debugLogging.getValue())
            return;

        // Without a tag, the caller is found on the stack. The walk starts at frame 4 and skips
        // frames whose class is org.sollerel.BelraRo.util.Log or starts with
        // org.sollerel.BelraRo.util.UI. The first other frame gives a tag such as
        // "Class:method()42", with the line number appended directly.
        if (tag == null) {
            StackTraceElement[] wtf = Thread.currentThread().getStackTrace();
            // Writes the class of frame 4 to logcat on every untagged call, before the skipping
            // walk runs.
            Log.d("BelraRo", wtf[4].getClassName());
            int i;
            for (i = 4; i < wtf.length; i++) {
                modulName = wtf[i].getClassName();
                if (modulName.equals("org.sollerel.BelraRo.util.Log"))
                    continue;
                if (modulName.startsWith("org.sollerel.BelraRo.util.UI"))
                    continue;
                break;
            }
            // A frame without a source file name, or a walk that runs off the end of the stack,
            // gives an empty tag.
            if (i < wtf.length && wtf[i].getFileName() != null) {
                tag = wtf[i].getClassName() + ":" + wtf[i].getMethodName() + "()"
                        + wtf[i].getLineNumber();
            } else {
                tag = "";
            }
        }

        if (msg == null)
            msg = "";

        // For a throwable, modulName is reused to hold the full printed stack trace, and msgEx
        // holds the class name plus the message.
        if (tr != null) {
            msgEx = "EXCEPTION: " + tr.getClass().getName();
            if (tr.getMessage() != null)
                msgEx += ": " + tr.getMessage();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            pw.flush();
            modulName = sw.toString();
        } else {
            msgEx = null;
            modulName = null;
        }

        // The file write is skipped when logFailed is set; otherwise a missing writer is opened
        // first, and a failed open also skips the write.
        if (!logFailed && (logWriter != null || openLogFile())) {
            StringBuilder messageBuilder = new StringBuilder();

            // Builds "timestamp LEVEL [tag] msg" plus a newline. When a throwable was given, a
            // tab-indented exception line and the raw stack trace follow.
            messageBuilder.append(Logger.formatTimestamp());
            messageBuilder.append(' ');

            // File levels differ from logcat: 3 is written as ERROR, while 4 and any other value
            // are written as WTF.
            if (priority == 1)
                messageBuilder.append("DEBUG");
            else if (priority == 2 || priority == 5)
                messageBuilder.append("INFO");
            else if (priority == 3)
                messageBuilder.append("ERROR");
            else
                messageBuilder.append("WTF");

            messageBuilder.append(" [");
            messageBuilder.append(tag);
            messageBuilder.append(']');

            messageBuilder.append(' ');
            messageBuilder.append(msg);
            messageBuilder.append('\n');

            if (msgEx != null) {
                messageBuilder.append('\t');
                messageBuilder.append(msgEx);
                messageBuilder.append('\n');
            }

            if (modulName != null) {
                messageBuilder.append(modulName);
            }

            try {
                logWriter.write(messageBuilder.toString());
                // Flushing after each entry puts every line in the file as soon as it is logged.
                logWriter.flush();
            } catch (IOException e) {
                // logging will not be attempted in the future!!!
                logFailed = true;
            }
        }
    }

    public static void logDebugException(Throwable throwable) {
        // Always logs at debug level with the fixed message "advert sync", so it only reaches the
        // file when debug logging is on.
        Logger.log(1, null, "advert sync", throwable);
    }

    /**
     * Builds "<logFile>/YYYY-MM-DD.log" from the GMT date and opens it in append mode as UTF-8.
     * Calendar.MONTH is zero-based, hence the +1. Any exception, including one from a null
     * logFile, sets logFailed and returns false.
     */
    public static boolean openLogFile() {
        try {
            final Calendar cal = logCalendar;
            cal.setTimeInMillis(System.currentTimeMillis());
            final String f = String.format("%s/%04d-%02d-%02d.log",
                    logFile.getAbsolutePath(),
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH));
            logWriter = new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8");
            return true;
        } catch (Exception e) {
            logFailed = true;
            return false;
        }
    }

    /**
     * Returns the current GMT date and time, zero-padded to millisecond precision; for example 9 h
     * 5 min 3 s 7 ms is formatted as 09:05:03.007 after the date.
     */
    public static String formatTimestamp() {
        long timestamp = System.currentTimeMillis();
        final Calendar cal = logCalendar;
        cal.setTimeInMillis(timestamp);
        return String.format("%04d-%02d-%02d %02d:%02d:%02d.%03d",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND),
                cal.get(Calendar.MILLISECOND));
    }

    public static void logDebug(String msg) {
        log(1, null, msg, null);
    }

    public static void logDebugTagged(String tag, String msg) {
        log(1, tag, msg, null);
    }

    public static void logError(String msg) {
        log(3, null, msg, null);
    }

    public static void logErrorTagged(String tag, String msg) {
        log(3, tag, msg, null);
    }

    public static void logErrorWithException(String msg, Throwable tr) {
        log(3, null, msg, tr);
    }

    public static void logErrorException(Throwable tr) {
        log(3, null, null, tr);
    }

    public static void logInfoException(Exception tr) {
        log(2, null, null, tr);
    }

    public static void logInfo(String msg) {
        log(2, null, msg, null);
    }

    public static void logInfoTagged(String tag, String msg) {
        log(2, tag, msg, null);
    }

    public static void logWarning(String msg) {
        // Warnings use priority 5. Logcat and the file both label it INFO, but unlike info it is
        // not dropped by the debugLogging filter.
        log(5, null, msg, null);
    }

    public static void logWarningTagged(String tag, String msg) {
        log(5, tag, msg, null);
    }

    public static void logVerbose(String msg) {
        // Verbose uses priority 4, which logcat records as an error and the file labels WTF, and
        // the debugLogging filter never drops it.
        log(4, null, msg, null);
    }

    public static void logVerboseTagged(String tag, String msg) {
        log(4, tag, msg, null);
    }

    public static void logVerboseWithException(String msg, Throwable tr) {
        log(4, null, msg, tr);
    }

    public static void logVerboseException(Throwable tr) {
        log(4, null, null, tr);
    }
}
