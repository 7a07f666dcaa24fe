/*
 * Suspending block that asks the adapter to confirm deleting a tracked entry and, on success,
 * drops the row at pos and notifies the list.
 */
package org.sollerel.BelraRo.live

import kotlinx.coroutines.CoroutineScope

class RemoveItemContinuation(private val outer: FlarmListAdapter, private val item: FlarmKey, private val pos: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The item must be a TrackedFlarmKey or the cast throws.
        val deleted = outer.confirmDelete((item as TrackedFlarmKey).entry)
        if (deleted) {
            outer.flarms.removeAt(pos)
            outer.notifyItemRemoved(pos)
        }
    }
}
