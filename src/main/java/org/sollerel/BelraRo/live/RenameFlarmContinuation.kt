/*
 * Suspending block that drops a flarm id from the in-memory cache, saves a FlarmEntry with the new
 * name, then rebuilds the adapter's list.
 */
package org.sollerel.BelraRo.live

import kotlinx.coroutines.CoroutineScope

class RenameFlarmContinuation(private val outer: FlarmListAdapter, private val newFlarmId: String, private val newName: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The cache is changed only while holding the lock on info.live.
        synchronized(outer.info.live) { outer.info.live.flarmCache.remove(newFlarmId) }
        outer.info.live.db.flarmDao().save(FlarmEntry(newFlarmId, newName, 2))
        outer.replaceFlarms()
    }
}
