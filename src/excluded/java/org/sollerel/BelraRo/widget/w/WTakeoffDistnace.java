/*
 * Shows the distance between the navigation's takeoff waypoint and the last known position,
 * measured on the WGS84 datum and formatted as this widget's value.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.Position;
import org.sollerel.BelraRo.geo.Geo;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.theme.ThemeStyle;
import org.sollerel.BelraRo.util.Values;
import org.sollerel.BelraRo.widget.ValueWidget;

public class WTakeoffDistnace extends ValueWidget {

    public WTakeoffDistnace(Context context) {
        super(context, R.string.wTakeoffDistanceTitle);
    }

    @Override
    protected void updateValue(ThemeStyle style, ValueHolder v) {
        Position pos = trackService.getLastPosition();
        Waypoint wp = trackService.getNavigation().getTakeoff();
        // With no position or no takeoff waypoint, there is no distance to measure, so the
        // formatter's empty value is shown instead.
        if ((pos == null) || (wp == null))
            v.value = Values.Format.empty();
        else
            v.value = Values.Format.format(Geo.distance(wp.lonlat, pos.lonlat, Geo.Datum.WGS84));
    }

}
