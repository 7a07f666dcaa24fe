/*
 * Runs the delayed volume check on the main dispatcher, including its delay.
 */
package org.sollerel.BelraRo.startup

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun launchForcedCheck(ctx: Context, force: Boolean) {
    withContext(Dispatchers.Main) { forcedDelayedCheck(ctx, force) }
}
