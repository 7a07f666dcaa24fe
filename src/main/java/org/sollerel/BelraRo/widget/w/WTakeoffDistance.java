/*
 * Shows the value of Geodesy.bearing from the takeoff waypoint to the current fix, formatted as a
 * distance. Nothing is shown without both.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import geodesy.Geodesy;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public class WTakeoffDistance extends ValueWidget {
    public WTakeoffDistance(Context context) {
        super(context, R.string.wTakeoffDistanceTitle);
    }

    @Override
    public ColoredValue getValue() {
        SensorsLocation loc = info.getCurrentFix();
        Waypoint wpt = info.navigator.takeoff;
        if (loc == null || wpt == null) {
            return null;
        }
        // Takeoff comes first and the current coordinate second, with argument 2; the result goes
        // through formatDistance.
        FormattedValue fv = UnitFormatter2.distanceFormatter.formatDistance(Geodesy.bearing(wpt.coord, loc.coord, 2));
        return new ColoredValue(fv);
    }
}
