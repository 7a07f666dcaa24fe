/*
 * Stops the SDK's BLE scan each time it is invoked; the Throwable argument is ignored, so null and
 * non-null causes act alike.
 */
package org.sollerel.BelraRo.activelook

import kotlin.jvm.internal.Lambda

class StopBleScan(private val glassManager: GlassManager) : Lambda<Unit>(1),
    (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = with(glassManager.sdk) {
        stopScan()
    }
}
