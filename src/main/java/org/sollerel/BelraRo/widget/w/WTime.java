package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

/** The time of day of the GPS (system time corrected by the GPS offset). */
public final class WTime extends ValueWidget {
    public WTime(Context context) {
        super(context, R.string.wTimeTitle);
    }

    @Override
    public ColoredValue getValue() {
        // Always gives a value, even without a fix.
        return new ColoredValue(new FormattedValue(UnitFormatter2.formatTimeOfDay(info.getGpsTime()), null));
    }
}
