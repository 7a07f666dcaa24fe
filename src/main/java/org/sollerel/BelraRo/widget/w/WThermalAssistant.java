package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import app.widget.draw.GaugeRenderer;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.info.GpsFix;
import org.sollerel.BelraRo.info.ThermalSource;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.InteractionMode;

/**
 * Thermal assistant: the fixes of the last minutes around the pilot, each a dot coloured by the
 * climb flown there (track up, the pilot in the middle), so the core of the thermal shows where
 * the dots are warmest.
 */
public final class WThermalAssistant extends BaseWidget {
    /** Time span of the fixes shown. */
    public static final long SHOWN_MS = 3 * 60 * 1000L;
    /** Metres from the pilot to the widget's edge. */
    public static final double RANGE_M = 250.0;
    /** Circumference of the earth at the equator in metres (planar coordinates span 0..1). */
    private static final double EARTH_M = 40075016.686;

    public AltitudeAboveSetting arrowSizeSetting;
    /**
     * Reused on every draw to avoid allocating.
     */
    private final ArrayList<GpsFix> shown = new ArrayList<>();

    public WThermalAssistant(Context context) {
        super(context, 8, 8);
    }

    @Override
    public ArrayList createDefaultSettings() {
        ArrayList settings = super.createDefaultSettings();
        settings.add(arrowSizeSetting = new AltitudeAboveSetting(this));
        return settings;
    }

    @Override
    public InteractionMode getInteractivity() {
        return InteractionMode.INTER_NONE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SensorsLocation loc = info.getCurrentFix();
        if (loc == null) {
            return;
        }
        ThermalSource thermal = info.climbTracker;
        shown.clear();
        // Fixes are copied under the lock so that drawing does not hold it.
        synchronized (thermal) {
            for (GpsFix f : thermal.fixes) {
                // Keeps the fixes of the three minutes before the current fix's time.
                if (f.time >= loc.time - SHOWN_MS) {
                    shown.add(f);
                }
            }
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Planar units scale by the circumference times cos(latitude), the same for x and y. At
        // 60° that is about 20037508 m per unit.
        double metersPerUnit = EARTH_M * Math.cos(Math.toRadians(loc.coord.lat));
        // 250 m reaches the nearer edge. A 400x300 widget gives min(200, 150) / 250 = 0.6 px per
        // metre.
        double pxPerMeter = Math.min(cx, cy) / RANGE_M;
        double heading = Math.toRadians(loc.getHeading());
        double sin = Math.sin(heading);
        double cos = Math.cos(heading);
        float dot = style.strokeUnit;
        Paint p = style.circlePaint;
        for (GpsFix f : shown) {
            double dx = (f.position.x - loc.geoZone.x) * metersPerUnit;
            double dy = (f.position.y - loc.geoZone.y) * metersPerUnit;
            // turn the map so that the track points up
            float x = (float) ((dx * cos - dy * -sin) * pxPerMeter) + cx;
            float y = (float) ((dx * -sin + dy * cos) * pxPerMeter) + cy;
            // Dots outside the widget are skipped.
            if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
                continue;
            }
            // The colour comes from the fix's speed and its age as a fraction, from 0 (now) to 1
            // (three minutes old).
            p.setColor(GaugeRenderer.heatColor(f.speed, (loc.time - f.time) / (double) SHOWN_MS));
            canvas.drawCircle(x, y, dot, p);
        }
        float size = arrowSizeSetting.value / 100f;
        // The view is track up, so the marker is drawn at angle 0.
        style.drawHeadingMarker(canvas, getWidth(), getHeight(), style.fillPaint, 0, 0, size < 1);
    }

    @Override
    public void invalidateAll() {
        invalidate();
    }
}
