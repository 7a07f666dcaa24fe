/*
 * Suspending block that refills the adapter's list with the unspecified flarms followed by the
 * database flarms, then redraws everything.
 */
package org.sollerel.BelraRo.live

import kotlinx.coroutines.CoroutineScope

class ReplaceFlarmsContinuation(private val outer: FlarmListAdapter, private val unspecFlarms: List<FlarmIdValue>, private val dbFlarms: List<TrackedFlarmKey>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Clearing first keeps repeated runs from duplicating rows.
        outer.flarms.clear()
        outer.flarms.addAll(unspecFlarms)
        outer.flarms.addAll(dbFlarms)
        outer.notifyDataSetChanged()
    }
}
