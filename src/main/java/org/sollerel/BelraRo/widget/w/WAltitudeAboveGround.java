/*
 * Shows the height of the current GPS fix above the terrain elevation that
 * NativeLibrary.getElevation gives at the fix coordinates; no fix or a NaN elevation gives null.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.util.NativeLibrary;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public class WAltitudeAboveGround extends ValueWidget {
    public WAltitudeAboveGround(Context c) {
        super(c, R.string.wAltitudeAboveGroundTitle);
    }

    @Override
    public ColoredValue getValue() {
        SensorsLocation loc = info.getCurrentFix();
        if (loc != null) {
            double ga = NativeLibrary.getElevation(loc.coord);
            if (!Double.isNaN(ga)) {
                // Clamped at zero: altGps 850 over ground 600 shows 250, while 590 shows 0.
                return new ColoredValue(UnitFormatter2.integerFormat.format(loc.altGps > ga ? loc.altGps - ga : 0));
            }
        }
        return null;
    }
}
