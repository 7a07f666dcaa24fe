/*
 * Replaces all adapter entries with the given hints, then redraws the list once.
 */
package org.sollerel.BelraRo.live

suspend fun updateHints(adapter: FlightUserAdapter, hints: ArrayList<LiveFlightUser>) {
    adapter.clear()
    adapter.addAll(hints)
    adapter.notifyDataSetChanged()
}
