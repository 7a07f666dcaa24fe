package org.sollerel.BelraRo.navig

import com.google.android.gms.internal.mlkit_vision_barcode.lb_2
import org.sollerel.BelraRo.TrackService

internal suspend fun loadFirstWaypoint(adapter: WaypointListAdapter) {
    lb_2.c(adapter.activity, TrackService.state.position)?.let {
        adapter.waypoints[0] = it
        adapter.e(0)
    }
}
