/*
 * Suspending block that makes the fragment's adapter load its flarms; the CoroutineScope argument
 * is not used.
 */
package org.sollerel.BelraRo.live

import kotlinx.coroutines.CoroutineScope

class AdapterLaunchContinuation(private val outer: FlarmListFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val adapter = outer.adapter
        adapter.loadFlarms()
    }
}
