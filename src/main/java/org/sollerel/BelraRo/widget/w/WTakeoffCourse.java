/*
 * Shows a direction from the current fix toward the takeoff waypoint, either as degrees or as a
 * compass point depending on a check box. Nothing is shown until both a fix and a takeoff exist.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.ArrayList;

import org.sollerel.BelraRo.util.UnitFormatter;
import geodesy.Geodesy;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;
import app.widget.settings.CheckBoxSetting;

public class WTakeoffCourse extends ValueWidget {
    public CheckBoxSetting degreesSetting;

    public WTakeoffCourse(Context context) {
        super(context, R.string.wTakeoffCourseTitle);
    }

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList settings = super.createDefaultSettings();
        // Off by default, so the compass-point text is shown unless degrees are chosen.
        CheckBoxSetting degrees = new CheckBoxSetting(R.string.wBearingShowDegrees, 0, "degrees", false);
        this.degreesSetting = degrees;
        settings.add(degrees);
        return settings;
    }

    @Override
    public ColoredValue getValue() {
        SensorsLocation loc = info.getCurrentFix();
        Waypoint wpt = info.navigator.takeoff;
        if (loc == null || wpt == null) {
            return null;
        }
        // The angle is Geodesy.distance from current to takeoff with argument 2. It goes through
        // angleFormatter when degrees are checked, or through compassPoint as plain text
        // otherwise.
        FormattedValue fv = this.degreesSetting.checked ? UnitFormatter2.angleFormatter.format(Geodesy.distance(loc.coord, wpt.coord, 2)) : UnitFormatter.fromText(UnitFormatter2.compassPoint(Geodesy.distance(loc.coord, wpt.coord, 2)));
        return new ColoredValue(fv);
    }
}
