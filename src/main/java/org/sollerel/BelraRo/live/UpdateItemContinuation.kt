/*
 * Suspending block that opens the edit dialog for a tracked flarm, prefilled with its entry's
 * user; any other item type throws on the cast.
 */
package org.sollerel.BelraRo.live

import kotlinx.coroutines.CoroutineScope

class UpdateItemContinuation(private val outer: FlarmListAdapter, private val item: FlarmKey) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        outer.showEditDialog(item.flarmKey, (item as TrackedFlarmKey).entry.user)
    }
}
