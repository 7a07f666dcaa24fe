package org.sollerel.BelraRo.activelook

import com.activelook.activelooksdk.core.ble.n_2
import kotlin.jvm.internal.Lambda

class StopBleScan(private val glassManager: GlassManager) : Lambda<Unit>(1),
    (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = with(glassManager.sdk as n_2) {
        d.stopScan(g);
        g = null
    }
}
