/*
 * Shows the altitude margin expected on arrival at the competition's end-of-speed-section
 * waypoint: GPS altitude minus the required glide altitude minus the ground elevation there. No
 * value is shown unless a location exists, the active item is the competition, the ESS index is
 * within the gates, ESS is not yet passed, the distance is a number and reservePerKm is positive.
 * Margins below zero are red, others green, and margins of -1000 or less are hidden.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.List;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskDefinition;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.WaypointCircle;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;
import org.sollerel.BelraRo.util.NativeLibrary;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;
import app.widget.draw.ColorKind;

public class WCompAltitudeOverESS extends ValueWidget {

	public WCompAltitudeOverESS(Context c) {
		super(c, R.string.wCompAltitudeOverESSTitle);
	}

	@Override
	public ColoredValue getValue() {
		SensorsLocation loc = info.getLocation();
		MenuItem2 item = TaskManager.active;

		if (loc == null)
			return null;
		TaskCompetition competition = TaskManager.competition;
		// Identity check, so only the current competition instance counts as active.
		if (item != competition)
			return null;
		float speedConvFactor = AppConfig.getSpeedConvFactor();
		float reservePerKm = (Float) AppConfig.reservePerKm.getValue();
		// waypoint of the task definition at its ESS index, if that index is valid
		TaskDefinition definition = competition.definition;
		List waypoints = definition.gates;
		int essWaypointIndex = competition.essIndex;
		// An ESS index outside the gate list gives no waypoint, so no value is shown.
		WaypointCircle firstEssIfExists = (waypoints.size() > essWaypointIndex && essWaypointIndex >= 0)
				? (WaypointCircle) waypoints.get(essWaypointIndex) : null;
		if (firstEssIfExists == null ||
				// already passed ess
				competition.currentIndex > competition.essIndex)
			return null;

		PressureInfo wind = info.windEstimator.getWind();
		double distToESS;
		// Locking the competition keeps currentIndex, essIndex and the turnpoint list consistent
		// while they are read together.
		synchronized (competition) {
			int nextTurnpointIndex = competition.currentIndex;
			int essIndex = competition.essIndex;
			if (nextTurnpointIndex <= essIndex) {
				// subList excludes its end index, so essIndex + 1 includes the ESS itself; for
				// current 2 and ESS 4, turnpoints 2, 3 and 4 are used.
				List remaining = competition.turnpoints.subList(nextTurnpointIndex, essIndex + 1);
				distToESS = PlacesPaymentsDb.computeEta(loc.coord, remaining, speedConvFactor, wind);
			} else {
				distToESS = 0.0;
			}
		}
		// The negated comparison also rejects a NaN reserve, and it prevents division by zero
		// below.
		if (Double.isNaN(distToESS) || !(reservePerKm > 0))
			return null;
		// This equals essIndex times 15 plus the scaled distance over the reserve; for example,
		// essIndex 3, factor 1, distance 10 and reserve 0.5 give 45 + 20 = 65.
		final double essAltReq = (competition.essIndex + 1 - 1) * 15.0 + speedConvFactor * distToESS / reservePerKm;
		// resolve ground alt above MSL, falling back to the waypoint's stored altitude
		double lastTurnPointAlt = NativeLibrary.getElevation(
				firstEssIfExists.currentPoint);
		// When no elevation is available, the waypoint's stored altitude is used instead.
		if (Double.isNaN(lastTurnPointAlt)) {
			lastTurnPointAlt = firstEssIfExists.waypoint.alt;
		}
		// Example: GPS altitude 1200, required 65 and ground 800 give 335, shown in green.
		double ess_final_arr = loc.altGps - essAltReq - lastTurnPointAlt;
		// Margins of -1000 or less return no value at all.
		if (ess_final_arr > -1d * 1000d) {

			ColorKind c = (ess_final_arr < 0.) ? ColorKind.RED : ColorKind.GREEN;
			return new ColoredValue(UnitFormatter2.altitude.format(ess_final_arr), c);
		}
		 return null;
	}
}
