/*
 * Estimates how far above the goal's ground the pilot will arrive after flying the rest of a
 * competition task, and shows it as a signed value that is red below zero and green otherwise. The
 * remaining route time comes from PlacesPaymentsDb.computeEta at trim speed with the current wind.
 * That time, multiplied by trim speed and divided by glide ratio, gives the height lost, and a
 * fixed allowance is added for each remaining turnpoint. The result and the last turnpoint's
 * elevation are both subtracted from the GPS altitude.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import app.widget.draw.ColorKind;
import geodesy.LonLat;

import java.util.List;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.WaypointCircle;
import org.sollerel.BelraRo.util.NativeLibrary;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public class WCompAltitudeOverGoal extends ValueWidget {
    public WCompAltitudeOverGoal(Context context) {
        super(context, R.string.wCompAltitudeOverGoalTitle);
    }

    @Override
    public ColoredValue getValue() {
        SensorsLocation locInfo = info.getLocation();
        MenuItem2 active = org.sollerel.BelraRo.navig.TaskManager.active;
        // Only the competition task is handled; with no fix or with another task active, the
        // widget is blank.
        if (locInfo != null && active == org.sollerel.BelraRo.navig.TaskManager.competition) {
            final float airSpeed = AppConfig.getTrimSpeed();
            final float glideRatio = AppConfig.glideRatio();

            TaskCompetition competition = org.sollerel.BelraRo.navig.TaskManager.competition;
            WaypointCircle wpt = competition.definition.getLastTurnpoint();

            // When currentIndex equals the turnpoint count the task is finished, so no value is
            // shown.
            if (wpt != null && competition.currentIndex != competition.turnpoints.size()) {

                PressureInfo wind = info.windEstimator.getWind();
                LonLat coord = locInfo.coord;

                final double secondsToGoal;
                // The bounds check, the subList view and the ETA computation run under the
                // competition's lock, so they stay consistent with any code that changes the index
                // or list under the same lock.
                synchronized (competition) {
                    if (competition.currentIndex <= competition.turnpoints.size()) {
                        List remaining = competition.turnpoints.subList(competition.currentIndex, competition.turnpoints.size());
                        secondsToGoal = PlacesPaymentsDb.computeEta(coord, remaining, airSpeed, wind);
                    } else {
                        // An index past the end of the list gives zero remaining time instead of
                        // an invalid subList range.
                        secondsToGoal = 0.0;
                    }
                }

                // A NaN ETA means there is no estimate, so the widget stays blank.
                if (!Double.isNaN(secondsToGoal)) {
                    // A zero or negative glide ratio is skipped before it is used as a divisor.
                    if (glideRatio > 0) {
                        // glide loss over the remaining route plus a fixed allowance per remaining turnpoint
                        double heightLoss = secondsToGoal * airSpeed / glideRatio + 15 * (competition.turnpoints.size() - competition.currentIndex - 1);
                        // The terrain elevation at the last turnpoint's current point is
                        // preferred; the waypoint's stored altitude is used when the terrain
                        // lookup returns NaN. Example: 600 s at speed 10 with glide ratio 8 loses
                        // 750, and 5 turnpoints at index 2 add 15 × 2 = 30.
                        double elevation = NativeLibrary.getElevation(wpt.currentPoint);
                        if (Double.isNaN(elevation)) {
                            elevation = wpt.waypoint.alt;
                        }
                        // Continuing the example: a GPS altitude of 1500, minus 780, minus an
                        // elevation of 400, gives 320, which is shown green.
                        double altAtGoal = locInfo.altGps - heightLoss - elevation;
                        // Results at or below -1000 are treated as unusable and leave the widget
                        // blank.
                        if (altAtGoal > -1000.0) {
                            ColorKind color = altAtGoal < 0.0 ? ColorKind.RED : ColorKind.GREEN;
                            return new ColoredValue(UnitFormatter2.signedIntegerFormat.floor(altAtGoal), color);
                        }
                    }
                }

            }
        }
        return null;
    }
}
