/*
 * Shows the value of info.getAverageClimb() under the wXCSpeedTitle title, formatted as text by
 * UnitFormatter2.groundSpeedTenthsFormatter and wrapped in a ColoredValue.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

/** Cross-country speed: the optimised flight distance divided by the time since takeoff. */
public final class WXCSpeed extends ValueWidget {
    public WXCSpeed(Context context) {
        super(context, R.string.wXCSpeedTitle);
    }

    @Override
    public ColoredValue getValue() {
        double speed = info.getAverageClimb();
        // A NaN value answers null instead of a formatted value, so nothing reaches the formatter.
        if (Double.isNaN(speed)) {
            return null;
        }
        return new ColoredValue(UnitFormatter2.groundSpeedTenthsFormatter.format(speed, 0, true));
    }
}
