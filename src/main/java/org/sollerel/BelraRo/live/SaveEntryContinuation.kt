/*
 * Suspending block that inserts the given FlarmEntry through the flarm DAO of the adapter's live
 * database.
 */
package org.sollerel.BelraRo.live

import kotlinx.coroutines.CoroutineScope

class SaveEntryContinuation(private val outer: FlarmListAdapter, private val entry: FlarmEntry) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        outer.info.live.db.flarmDao().insert(entry)
    }
}
