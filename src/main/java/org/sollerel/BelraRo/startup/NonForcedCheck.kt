/*
 * Asks VolumeHelper to raise the volume gradually for this context.
 */
package org.sollerel.BelraRo.startup

import android.content.Context

internal suspend fun nonForcedCheck(ctx: Context) {
    VolumeHelper.rampVolumeUp(ctx)
}
