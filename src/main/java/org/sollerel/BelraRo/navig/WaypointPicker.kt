package org.sollerel.BelraRo.navig

import android.app.Activity
import android.app.AlertDialog
import geodesy.Geodesy
import geodesy.LonLat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService

/**
 * Asks the user to pick one of the known waypoints (the loaded waypoint files, the internal list,
 * nearby takeoffs and cities). With a position the nearest come first. Returns null when the
 * dialog is cancelled or there is no waypoint to pick.
 */
suspend fun pickWaypoint(activity: Activity, position: LonLat?): Waypoint? {
    val manager = TrackService.getInfo()?.navigator ?: WaypointManager().also { it.load(activity) }
    val all = ArrayList<Waypoint>()
    synchronized(manager) {
        for (w in manager.waypoints) {
            if (w is Waypoint) all.add(w)
        }
    }
    val sorted: List<Waypoint> = if (position != null) {
        all.sortedBy { Geodesy.bearing(position, it.coord, 2) }
    } else {
        all.sortedBy { it.name.lowercase() }
    }
    if (sorted.isEmpty()) {
        return null
    }
    val labels = Array<CharSequence>(sorted.size) { i ->
        val w = sorted[i]
        if (w.description.isNullOrEmpty()) w.name else w.name + " (" + w.description + ")"
    }
    return suspendCancellableCoroutine { cont ->
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.navActionWaypoints)
            .setItems(labels) { _, which -> if (cont.isActive) cont.resume(sorted[which]) }
            .setNegativeButton(R.string.dlgCancel) { _, _ -> if (cont.isActive) cont.resume(null) }
            .setOnCancelListener { if (cont.isActive) cont.resume(null) }
            .show()
        cont.invokeOnCancellation { dialog.dismiss() }
    }
}
