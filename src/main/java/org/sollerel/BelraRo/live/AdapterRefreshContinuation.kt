/*
 * Suspending block that opens the fragment adapter's edit dialog with a null key and an empty
 * name.
 */
package org.sollerel.BelraRo.live

import kotlinx.coroutines.CoroutineScope

class AdapterRefreshContinuation(private val outer: FlarmListFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val adapter = outer.adapter
        adapter.showEditDialog(null, "")
    }
}
