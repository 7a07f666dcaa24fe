/*
 * Suspending block that opens the adapter's edit dialog for the item's flarm key with an empty
 * name.
 */
package org.sollerel.BelraRo.live

import kotlinx.coroutines.CoroutineScope

class ClearNameContinuation(private val outer: FlarmListAdapter, private val item: FlarmKey) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val key = item.flarmKey
        outer.showEditDialog(key, "")
    }
}
