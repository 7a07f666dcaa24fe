package org.sollerel.BelraRo.navig

import com.google.android.gms.internal.mlkit_vision_barcode.lb_2

internal suspend fun appendLoadedWaypoint(w: TaskToWaypointConfig) {
    val captured = lb_2.c(w, null)
    if (captured != null) {
        val last = w.adapter.waypoints.lastOrNull()
        if (last == null || !last.isNear(captured)) {
            w.adapter.waypoints.add(captured)
            w.adapter.e.e(w.adapter.waypoints.size - 1)
        }
    }
}
