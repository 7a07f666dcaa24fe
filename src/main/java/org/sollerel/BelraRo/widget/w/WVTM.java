package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;

import app.widget.draw.GaugeRenderer;

import geodesy.ChartView;

import org.sollerel.BelraRo.widget.MapWidget;
import org.sollerel.BelraRo.widget.helper.DrawState;

/** Debug widget: the VTM map alone (no overlays but the pilot), to test the map rendering. */
public final class WVTM extends MapWidget {
    public WVTM(Context context) {
        super(context);
    }

    @Override
    public void drawTrack(Canvas canvas, GaugeRenderer style, ChartView projection, DrawState state) {
        // Only the markers are drawn; super.drawTrack is not called, so no track appears.
        drawMarkers(canvas, projection);
    }
}
