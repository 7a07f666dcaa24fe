/*
 * Shows GPS altitude minus takeoff altitude as an integer, or nothing without a fix and a takeoff.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public class WTakeoffHeightAbove extends ValueWidget {
    public WTakeoffHeightAbove(Context context) {
        super(context, R.string.wTakeoffHeightAboveTitle);
    }

    @Override
    public ColoredValue getValue() {
        SensorsLocation loc = info.getCurrentFix();
        Waypoint wpt = info.navigator.takeoff;
        if (loc == null || wpt == null) {
            return null;
        }
        // Negative below takeoff. For example, 1250 minus 900 gives 350.
        FormattedValue fv = UnitFormatter2.integerFormat.format(loc.altGps - wpt.alt);
        return new ColoredValue(fv);
    }
}
