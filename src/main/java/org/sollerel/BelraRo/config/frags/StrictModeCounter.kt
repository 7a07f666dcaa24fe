/*
 * Collects StrictMode violations in the shared counts map, keyed by the violation class's simple
 * name. Touching the object installs the policies once.
 */
package org.sollerel.BelraRo.config.frags

import android.os.Build
import android.os.StrictMode
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** Counts StrictMode violations by kind since the counter was installed (Android 9+). */
object StrictModeCounter {
    @JvmField
    val counts = ConcurrentHashMap<String, AtomicInteger>()

    private var installed = false

    @JvmStatic
    fun count(name: String) {
        counts.getOrPut(name) { AtomicInteger() }.incrementAndGet()
    }

    /** Installs thread and VM policies that count instead of crashing. */
    @JvmStatic
    @Synchronized
    fun install() {
        // The penalty listener needs API 28, so older devices are left uncounted.
        if (installed || Build.VERSION.SDK_INT < 28) return
        installed = true
        // A single thread is shared by both policies, so the listener runs off the violating
        // thread.
        val executor = Executors.newSingleThreadExecutor()
        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder().detectAll()
                .penaltyListener(executor) { v -> count(v.javaClass.simpleName) }.build()
        )
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder().detectAll()
                .penaltyListener(executor) { v -> count(v.javaClass.simpleName) }.build()
        )
    }

    /**
     * Runs on first access to the object.
     */
    init {
        install()
    }
}
