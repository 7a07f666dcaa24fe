package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;

import app.widget.settings.NavigationTarget;

import kotlin.Pair;

import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.widget.BaseWidget;

/**
 * Compass rose turned with the heading (track up): the track marker on top, the bearing to the
 * navigation target and the wind arrow in the middle.
 */
public final class WCompass extends BaseWidget {

    public WCompass(Context context) {
        super(context, 6, 6);
    }

    /**
     * Bearing and distance of the leg to the active navigation target, as the mode picks it:
     * to the turnpoint centre, to the optimal point of its cylinder, or to the nearest point of the
     * cylinder (turned round inside it); null without a target.
     */
    public static Pair<Double, Double> navigationBearing(NavigationTarget mode) {
        MenuItem2 active = TaskManager.active;
        TaskNavigation target = active == null ? null : active.target;
        // The NONE mode returns null before the switch, the same as having no target.
        if (target == null || mode == NavigationTarget.NONE) {
            return null;
        }
        switch (mode) {
            case OPTIMIZED:
                return new Pair<>(target.optimalCourse, target.distanceToOptimalTP);
            case CYLINDER:
                // The edge is negative inside the cylinder. There the bearing is turned round and
                // the distance is made positive. With a 400 m radius, 3000 m from the centre gives
                // 2600 m on course, and 300 m gives 100 m the other way. course + 180 is not
                // brought back into 0..360.
                double edge = target.distanceToNextTurnpoint - target.nextWaypointRadius;
                return new Pair<>(edge >= 0 ? target.course : target.course + 180, Math.abs(edge));
            default:
                return new Pair<>(target.course, target.distanceToNextTurnpoint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Without a current fix the heading is NaN. The dial receives it as it is, while the
        // markers fall back to reference 0.
        double heading = info.getCurrentFix() != null ? info.getHeading() : Double.NaN;
        double reference = Double.isNaN(heading) ? 0 : heading;
        style.drawDialBackground(canvas, w, h, false, heading);
        // This widget always shows the optimized leg, whatever mode other callers pick.
        Pair<Double, Double> leg = navigationBearing(NavigationTarget.OPTIMIZED);
        if (leg != null) {
            style.drawBearingMarker(canvas, w, h, style.fillPaint, reference, leg.getFirst(), false);
        }
        if (!Double.isNaN(heading)) {
            style.drawTrackMarker(canvas, w, h, style.fillPaint, reference, heading, true);
        }
        PressureInfo wind = info.windEstimator.getWind();
        if (wind != null && wind.speed > 0) {
            // the arrow points where the wind blows to
            double to = wind.direction + 180 - reference;
            style.drawArrowMarker(canvas, w / 2f, h / 2f, to, to, 1.0f, 100, null);
        }
    }

    @Override
    public void invalidateAll() {
        invalidate();
    }
}
