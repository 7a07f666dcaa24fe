/*
 * Lists compass, pressure, heading and thermal values of the flight info as four fixed text lines
 * for debugging. One options object is reused, and its item list is replaced on every call.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

/** The compass and pressure side of the flight model: compass heading and offset, pressure altitude, thermal climb. */
public final class WDebug2 extends TextWidget {
    public final WidgetDisplayOptions text = new WidgetDisplayOptions();

    public WDebug2(Context context) {
        super(context, R.string.debug_wDebug2Title, 10, 6);
    }

    @Override
    public WidgetDisplayOptions getText() {
        ArrayList<String> lines = new ArrayList<>();
        // The offset goes through %s rather than a numeric format, so it prints as its own string
        // form.
        lines.add(String.format(Locale.US, "compass=%.0f offset=%s", info.getCompassHeading(), info.getCompassOffset()));
        lines.add(String.format(Locale.US, "pressure alt=%.1f", info.getPressureAltitude()));
        lines.add(String.format(Locale.US, "heading=%.0f", info.getHeading()));
        // Climb and gain are read straight from the climb tracker at the moment of drawing.
        lines.add(String.format(Locale.US, "thermal climb=%.1f gain=%.0f", info.climbTracker.climb, info.climbTracker.gain));
        text.items = lines;
        return text;
    }
}
