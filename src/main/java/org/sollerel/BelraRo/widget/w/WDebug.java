/*
 * Lists the last fix as plain debugging lines. The GPS state line is always present, and the five
 * fix lines are added only when a last fix exists. One options object is reused, and its items are
 * replaced on each call.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

/** The raw values of the last fix: GPS state, time, position, altitudes, speeds and bearings. */
public final class WDebug extends TextWidget {
    public final WidgetDisplayOptions text = new WidgetDisplayOptions();

    public WDebug(Context context) {
        super(context, R.string.debug_wDebugTitle, 10, 8);
    }

    @Override
    public WidgetDisplayOptions getText() {
        ArrayList<String> lines = new ArrayList<>();
        SensorsLocation loc = info.getLastFix();
        lines.add("gps state " + info.gpsState);
        if (loc != null) {
            // Locale.US keeps the decimal separator a dot whatever the device language is.
            lines.add(String.format(Locale.US, "t=%d real=%b valid=%b", loc.time, loc.isReal, loc.isValid));
            lines.add(String.format(Locale.US, "%s", loc.coord));
            lines.add(String.format(Locale.US, "alt gps=%.1f alt=%.1f", loc.altGps, loc.getAltitude()));
            lines.add(String.format(Locale.US, "spd gps=%.1f comp=%.1f", loc.speedGps, loc.speedComputed));
            // Puts the GPS bearing, the computed bearing and the fix's heading side by side so
            // they can be compared.
            lines.add(String.format(Locale.US, "brg gps=%.0f comp=%.0f hdg=%.0f", loc.bearingGps, loc.bearingComputed, loc.getHeading()));
        }
        text.items = lines;
        return text;
    }
}
