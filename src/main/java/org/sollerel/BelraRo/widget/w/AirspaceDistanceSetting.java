package org.sollerel.BelraRo.widget.w;

import android.app.Activity;

import app.widget.settings.DiscreteSeekBarSetting;

import org.sollerel.BelraRo.util.UnitFormatter2;

/**
 * A distance of the airspace proximity widget, chosen from WAirspaceProximity.distanceSteps (m):
 * the largest horizontal distance of the airspaces it shows, and the height below a postponed
 * airspace's floor from which that airspace is shown.
 */
public final class AirspaceDistanceSetting extends DiscreteSeekBarSetting {
    public final int labelRes;

    public AirspaceDistanceSetting(String name, int labelRes, int defaultValue) {
        // The seek bar offers only the values of WAirspaceProximity.distanceSteps.
        super(name, WAirspaceProximity.distanceSteps, defaultValue);
        this.labelRes = labelRes;
    }

    @Override
    public final String formatValue(Activity activity, int value) {
        // Prints "label: distance" with the unit. labelRes lets one class serve both distances of
        // the widget.
        return String.format("%s: %s", activity.getString(labelRes),
                UnitFormatter2.distanceLongAdaptiveFormat.format(value, 1, true).text);
    }
}
