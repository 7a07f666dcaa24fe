/*
 * Shows the GPS ground speed of the current fix through the ground speed formatter, and nothing
 * while no current fix exists.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

/** Ground speed of the current GPS fix. */
public final class WSpeed extends ValueWidget {
    public WSpeed(Context context) {
        super(context, R.string.wSpeedTitle);
    }

    @Override
    public ColoredValue getValue() {
        SensorsLocation loc = info.getCurrentFix();
        if (loc == null) {
            return null;
        }
        // This uses the GPS-reported speed field and not the computed speed of the fix.
        return new ColoredValue(UnitFormatter2.groundSpeedTenthsFormatter.format(loc.speedGps, 0, true));
    }
}
