/*
 * Watches for main-thread stalls from a daemon thread that init starts when the object is first
 * used. Each round posts a flag-setting task to the main looper and sleeps TIMEOUT_MS. If the flag
 * is still unset, the time goes into lastAnrTime and the thread polls every 100 ms until the task
 * runs, so one stall is recorded once.
 */
package org.sollerel.BelraRo.config.frags

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

/** Watches the main thread: when it does not answer within [TIMEOUT_MS], the time is kept as the last ANR. */
object AnrWatchdog {
    const val TIMEOUT_MS = 5000L

    @Volatile
    @JvmField
    var lastAnrTime = 0L

    private var thread: Thread? = null

    @JvmStatic
    @Synchronized
    fun start() {
        // Repeat calls return here, so at most one watcher thread exists.
        if (thread != null) return
        val main = Handler(Looper.getMainLooper())
        thread = Thread({
            while (true) {
                val answered = AtomicBoolean(false)
                main.post { answered.set(true) }
                try {
                    Thread.sleep(TIMEOUT_MS)
                } catch (e: InterruptedException) {
                    return@Thread
                }
                if (!answered.get()) {
                    lastAnrTime = System.currentTimeMillis()
                    while (!answered.get()) Thread.sleep(100)
                }
            }
        }, "AnrWatchdog").apply { isDaemon = true; start() }
    }

    init {
        start()
    }
}
