/*
 * Unless forced, waits 500 ms and then asks VolumeHelper to warn about low volume.
 */
package org.sollerel.BelraRo.startup

import android.content.Context
import kotlinx.coroutines.delay

internal suspend fun forcedDelayedCheck(ctx: Context, force: Boolean) {
    if (!force) { delay(500) }
    VolumeHelper.warnIfVolumeLow(ctx, force)
}
