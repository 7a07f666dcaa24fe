/*
 * Takeoff navigation entry. It supplies the label and icon resources for each display state. In
 * matchesWaypoint it builds a TaskNavigation target that points from the current location to the
 * takeoff waypoint held by the shared track navigator, or clears the target when no takeoff is
 * known.
 */
package org.sollerel.BelraRo.navig;

import android.content.Context;

import geodesy.Geodesy;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TrackService;

public final class TaskBackToTakeoff extends MenuItem2 {
  @Override public final int getLabelRes() {
    return R.string.navTakeoff;
  }

  @Override public final String getLabel(Context ctx) {
    return ctx.getString(R.string.navTakeoffNotification);
  }

  @Override public final int getIcon() {
    return R.drawable.nav_takeoff_inactive;
  }

  @Override public final int getSelectedIcon() {
    return R.drawable.nav_takeoff_active;
  }

  @Override public final int getPagesetEnabledIcon() {
    return R.drawable.nav_takeoff_pageset_enabled;
  }

  @Override public final int getPagesetDisabledIcon() {
    return R.drawable.nav_takeoff_pageset_disabled;
  }

  @Override
  public final boolean matchesWaypoint(SensorsLocation loc, boolean setActive) {
    // The takeoff waypoint is read from shared static state. When it is null, target is set to
    // null, so no navigation target remains.
    Waypoint w = TrackService.fixProcessor.navigator.takeoff;
    if (w != null) {
      double bearing = Geodesy.distance(loc.coord, w.coord, 2);
      double distance = Geodesy.bearing(loc.coord, w.coord, 2);
      target = new TaskNavigation(w, 0, 0, null, bearing, bearing, distance, distance, w.coord, null,
          bearing, null, 2, false, false, 27150);
    } else {
      target = null;
    }
    // Both branches return false, whether or not a target was built.
    return false;
  }

}
