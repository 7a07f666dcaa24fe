/*
 * Accepts a waypoint according to the WaypointFiles switches; any placeType other than 1 or 2 is
 * rejected.
 */
package org.sollerel.BelraRo.navig;

import androidx.annotation.NonNull;

import org.sollerel.BelraRo.config.WaypointFiles;

public final class WaypointFileFilter implements ItemFilter{

    public final WaypointFiles waypointFiles;

    public WaypointFileFilter(@NonNull WaypointFiles files) {
        this.waypointFiles = files;
    }

    @Override
    public boolean accept(@NonNull Waypoint wp) {
        if (wp.placeType == 1) {
            // Takeoffs also need bit 2 set in placeSize. For example, placeSize 3 passes and
            // placeSize 4 does not.
            return waypointFiles.takeoffs && (wp.placeSize & 2) != 0;
        } else if(wp.placeType == 2) {
            return waypointFiles.cities;
        } else {
            return false;
        }
    }
}
