/*
 * Runs from init in two steps: it first reads the latest exit record the system kept for this
 * package and sends it to both the log and Crashlytics, then, if asked, starts one daemon thread
 * that pings the main looper. The ping and the check share lastMainThreadTick: the main thread
 * writes it when the posted Runnable runs, and the watchdog thread reads it after each sleep. A
 * failure while reading the exit record is logged and does not keep the watchdog from starting.
 */
package org.sollerel.BelraRo.startup

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.sollerel.BelraRo.diag.DirtyShutdownException
import org.sollerel.BelraRo.diag.MainThreadBlockedException
import org.sollerel.BelraRo.diag.ProcessDiedException
import org.sollerel.BelraRo.util.Logger

/**
 * First step of App.initialize: the diagnostics. Reports how the previous process ended, when it
 * crashed or hung (API 30+), and with [watchdog] watches the main thread and reports it when it is
 * blocked for more than [BLOCKED_MS].
 */
object StartupInitializer {
    /**
     * The watchdog sleeps CHECK_MS between pings, so a main thread that stops at time t is seen as
     * blocked at the first check after t + 10 s, that is between 10 and 15 s after it stopped.
     */
    const val CHECK_MS = 5000L
    const val BLOCKED_MS = 10000L

    /**
     * Written by the main thread and read by the watchdog thread, so it must be volatile for the
     * reads to see new values.
     */
    @Volatile
    var lastMainThreadTick = 0L
    var watchdogThread: Thread? = null

    @JvmStatic
    fun init(ctx: Context, watchdog: Boolean) {
        try {
            reportPreviousExit(ctx)
        } catch (e: Throwable) {
            Logger.logErrorWithException("StartupInitializer", e)
        }
        // The null check keeps a second init call from starting a second watchdog in the same
        // process.
        if (watchdog && watchdogThread == null) {
            startWatchdog()
        }
    }

    private fun reportPreviousExit(ctx: Context) {
        if (Build.VERSION.SDK_INT < 30) return
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return
        // Asks for one record for any pid (0), the latest one the system kept; with no record
        // there is nothing to report.
        val exit = am.getHistoricalProcessExitReasons(ctx.packageName, 0, 1).firstOrNull() ?: return
        when (exit.reason) {
            ApplicationExitInfo.REASON_CRASH, ApplicationExitInfo.REASON_CRASH_NATIVE,
            ApplicationExitInfo.REASON_ANR, ApplicationExitInfo.REASON_LOW_MEMORY -> {
                val text = "Previous process died: reason=${exit.reason} ${exit.description ?: ""}"
                Logger.logErrorTagged("diag", text)
                record(ProcessDiedException(text))
            }
            // killed by a signal (a force stop, the system's kill) instead of ending through App.shutdown
            ApplicationExitInfo.REASON_SIGNALED -> {
                val text = "Previous process killed: signal ${exit.status} ${exit.description ?: ""}"
                Logger.logErrorTagged("diag", text)
                record(DirtyShutdownException(text))
            }
        }
    }

    private fun startWatchdog() {
        val mainHandler = Handler(Looper.getMainLooper())
        // Seeding the tick keeps the first check from measuring the gap since 0.
        lastMainThreadTick = SystemClock.elapsedRealtime()
        val tick = Runnable { lastMainThreadTick = SystemClock.elapsedRealtime() }
        val thread = Thread({
            var reported = false
            try {
                while (!Thread.currentThread().isInterrupted) {
                    mainHandler.post(tick)
                    Thread.sleep(CHECK_MS)
                    val blocked = SystemClock.elapsedRealtime() - lastMainThreadTick
                    // reported limits the report to one per blocked stretch; a later check that
                    // finds the main thread responsive clears it, so the next block is reported
                    // again.
                    if (blocked > BLOCKED_MS) {
                        if (!reported) {
                            val e = MainThreadBlockedException("Main thread blocked for $blocked ms")
                            // The main thread's stack replaces the watchdog's own, so the report
                            // shows where the main thread is stuck.
                            e.stackTrace = Looper.getMainLooper().thread.stackTrace
                            Logger.logErrorWithException("diag", e)
                            record(e)
                            reported = true
                        }
                    } else {
                        reported = false
                    }
                }
            } catch (e: InterruptedException) {
            }
        }, "MainThreadWatchdog")
        // As a daemon it does not keep the process alive; an interrupt ends the loop through the
        // InterruptedException from sleep.
        thread.isDaemon = true
        watchdogThread = thread
        thread.start()
    }

    private fun record(e: Throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (t: Throwable) {
            // Crashlytics is not set up in this process
        }
    }
}
