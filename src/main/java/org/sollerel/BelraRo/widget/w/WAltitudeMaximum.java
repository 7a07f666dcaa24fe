/*
 * Shows the highest altitude recorded in flight, rounded by the altitude formatter, or no value
 * when none has been recorded yet.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public final class WAltitudeMaximum extends ValueWidget {

    public WAltitudeMaximum(final Context context) {
        super(context, R.string.wAltitudeMaxInFlight);
    }

    @Override
    public ColoredValue getValue() {
        final Number it = info.altitudeData.maxAltitude;
        // With no recorded maximum the widget has no value to show.
        if (it == null) return null;

        final var v = UnitFormatter2.altitude.round(it.doubleValue());
        return new ColoredValue(v);
    }
}
