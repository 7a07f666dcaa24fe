/*
 * Draws one live aircraft's marker and label at fixed screen coordinates. draw fills a dot in the
 * aircraft's colour only when its timestamp is at most five minutes old, then draws one ring or,
 * when redText is given, three rings, and builds a label from a vertical-speed arrow, a shortened
 * name with an optional type suffix and the altitudes. Paints, sizes and text style come from the
 * TrafficPaints fields b, d, e and f, cast on each use, and the colours set on those shared paints
 * remain after the call.
 */
package org.sollerel.BelraRo.widget.helper;

import android.graphics.Canvas;
import android.graphics.Paint;

import kotlin.NoWhenBranchMatchedException;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.live.FlightOnMap;
import org.sollerel.BelraRo.util.TextStyle;
import org.sollerel.BelraRo.util.UnitFormatter2;

public final class TrafficMarkerDrawer {
    public final TrafficPaints paints;
    public final FlightOnMap aircraft;
    public final int screenX, screenY;

    public TrafficMarkerDrawer(TrafficPaints paints, FlightOnMap a, int x, int y) {
        this.paints = paints; aircraft = a; screenX = x; screenY = y;
    }

    public final void draw(Canvas canvas, double takeOffAlt, DrawState drawState, String redText) {
        TrafficPaints p = paints;

        float baseSize = ((app.widget.draw.GaugeRenderer) p.b).strokeUnit;

        Paint fillPaint = (Paint) p.d;
        // Age of the last fix in milliseconds; 5 * 60 * 1000 is 300000, the five-minute limit also
        // used for the label.
        long diffts = System.currentTimeMillis() - aircraft.timestamp.getTimeInMillis();
        if (diffts <= 5 * 60 * 1000) {
            fillPaint.setColor(aircraft.color);
            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(screenX, screenY, baseSize * 0.8f, fillPaint);
        }

        double alt = aircraft.gpsAlt;
        // Aircraft above the take-off altitude get the renderer's secondary colour on the ring
        // paint instead of their own colour.
        if (alt > takeOffAlt) {
            ((Paint) p.e).setColor(((app.widget.draw.GaugeRenderer) p.b).colorSecondary);
        } else {
            ((Paint) p.e).setColor(aircraft.color);
        }
        // With redText the marker becomes three concentric rings, e.g. baseSize 12 gives radii of
        // about 16, 12 and 8.
        if (redText != null) {
            canvas.drawCircle(screenX, screenY, baseSize * 1.333f, (Paint) p.e);
            canvas.drawCircle(screenX, screenY, baseSize * 1f, (Paint) p.e);
            canvas.drawCircle(screenX, screenY, baseSize * 0.666f, (Paint) p.e);
        } else
            canvas.drawCircle(screenX, screenY, baseSize * 1f, (Paint) p.e);

        String arrow;
        double flag = aircraft.vario;
        // Vario above 0.4 shows a rising arrow, above -0.4 a tilde, and anything else a sinking
        // arrow; exactly 0.4 gives the tilde, exactly -0.4 the sinking arrow.
        if (flag > 0.4)
            arrow = "\u2197";
        else if (flag > -0.4)
            arrow = "~";
        else
            arrow = "\u2198";

        String name = aircraft.displayUser;
        final int aircraftType = aircraft.aircraftType;
        // Type 0 means no suffix and allows ten name characters; any other type cuts the name to
        // seven and adds a suffix chosen by type minus one, so types 1 to 8 are accepted and
        // others throw NoWhenBranchMatchedException.
        if (aircraftType != 0) {
            String textType;
            if (name.length() > 7)
                name = name.substring(0, 7);
            switch (aircraftType - 1) {
                case 0:
                    textType = AppConfig.getString(R.string.liveAircraftTypeSuffixParaglider);
                    break;
                case 1:
                    textType = AppConfig.getString(R.string.liveAircraftTypeSuffixHangglider);
                    break;
                case 2:
                    textType = AppConfig.getString(R.string.liveAircraftTypeSuffixBalloon);
                    break;
                case 3:
                    textType = AppConfig.getString(R.string.liveAircraftTypeSuffixGlider);
                    break;
                case 4:
                    textType = AppConfig.getString(R.string.liveAircraftTypeSuffixPoweredAircraft);
                    break;
                case 5:
                    textType = AppConfig.getString(R.string.liveAircraftTypeSuffixHelicopter);
                    break;
                case 6:
                    textType = AppConfig.getString(R.string.liveAircraftTypeSuffixUAV);
                    break;
                case 7:
                    textType = AppConfig.getString(R.string.liveAircraftTypeSuffixOther);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // The trimmed name and suffix are joined with a comma and no space, e.g. "ABC1234"
            // with type 1 becomes the name followed by the paraglider suffix.
            name = String.format("%s,%s", name.trim(), textType);
        } else {
            if (name.length() > 10)
                name = name.substring(0, 10);
        }
        // The prefix is added after truncation, so it does not count against the seven or ten
        // character limit.
        if (redText != null)
            name = redText + " " + name;

        String[] lines;
        // Fresh fixes show the arrow line plus a "GPS altitude [AGL altitude]" line; stale ones
        // show only the name, with no arrow or altitudes.
        if (diffts <= 5 * 60 * 1000) {
            lines = new String[]{
                    arrow + " " + name,
                    String.format("%s [%s]",
                            UnitFormatter2.integerFormat.formatValue(alt).text,
                            UnitFormatter2.integerFormat.formatValue(aircraft.altAgl).text)};
        } else {
            lines = new String[]{name};
        }

        // The label is anchored on the marker centre with a size of baseSize rounded to an int.
        drawState.drawLabel(screenX, screenY,
                Math.round(1.0f * baseSize),
                lines,
                (TextStyle) p.f);
    }
}
