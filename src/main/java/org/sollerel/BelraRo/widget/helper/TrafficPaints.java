package org.sollerel.BelraRo.widget.helper;

import android.graphics.Paint;

import app.widget.draw.GaugeRenderer;

import org.sollerel.BelraRo.util.TextStyle;

/**
 * The theme and paints a live traffic marker is drawn with (see {@link TrafficMarkerDrawer}), under
 * the short names the drawer reads them by: b the gauge theme (stroke unit, colours), d the fill
 * paint of the aircraft dot, e the paint of the rings around it, f the style of its label.
 */
public final class TrafficPaints {
    public final GaugeRenderer b;
    public final Paint d;
    public final Paint e;
    public final TextStyle f;

    /**
     * The paints are stored as given, so changing one changes every marker drawn with this set.
     */
    public TrafficPaints(GaugeRenderer theme, Paint fill, Paint rings, TextStyle label) {
        this.b = theme;
        this.d = fill;
        this.e = rings;
        this.f = label;
    }
}
