package org.sollerel.BelraRo.widget.w;

import android.app.Activity;

import app.widget.settings.DiscreteSeekBarSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;

/**
 * The postponed-airspace distance of the glasses map (GWMapWidget), as the airspace proximity
 * widget has it: the height below a postponed airspace's floor from which that airspace is
 * shown, chosen from WAirspaceProximity.distanceSteps (m).
 */
public final class PostponedDistanceSetting extends DiscreteSeekBarSetting {
    /**
     * In metres, like the steps of the seek bar.
     */
    public static final int DEFAULT_DISTANCE = 1000;

    /** defaults: the default-argument mask of the constructor's callers; bit 0 = the default distance. */
    public PostponedDistanceSetting(String name, int defaults) {
        super(name, WAirspaceProximity.distanceSteps, DEFAULT_DISTANCE);
    }

    @Override
    public final String formatValue(Activity activity, int value) {
        // The same text as AirspaceDistanceSetting, with the postpone label fixed.
        return String.format("%s: %s", activity.getString(R.string.wAirspaceProximityPostponeDisplayDistance),
                UnitFormatter2.distanceLongAdaptiveFormat.format(value, 1, true).text);
    }
}
