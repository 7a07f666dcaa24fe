/*
 * Shows the heading of the current fix as a three-digit figure in degrees, and nothing without a
 * fix.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.Locale;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

/** The heading in degrees. */
public final class WCompassDigital extends ValueWidget {
    public WCompassDigital(Context context) {
        super(context, R.string.wCompassDigitTitle);
    }

    @Override
    public ColoredValue getValue() {
        if (info.getCurrentFix() == null) {
            return null;
        }
        // Java's % keeps the sign, so adding 360 and taking the remainder again folds any heading
        // into 0 to 360; -10 gives 350. The %03.0f format rounds, so 359.6 shows as "360°".
        double heading = (info.getHeading() % 360 + 360) % 360;
        return new ColoredValue(new FormattedValue(String.format(Locale.US, "%03.0f°", heading), null));
    }
}
