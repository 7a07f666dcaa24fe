/*
 * Draws a vertical profile of altitude bands, lowest band at the bottom, with one horizontal bar
 * per band whose length is that band's value divided by a rounded-up maximum. The type setting
 * chooses climb rate, wind speed with direction arrows, or ground speed with wind arrows. onDraw
 * takes the band range from getRange, derives the scale, hands the drawing to drawThermalBars and
 * drawWindArrows, then adds a line for the current altitude and text labels. setStyle and onDraw
 * read settings that only createDefaultSettings assigns, so it must run before them.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.widget.draw.GaugeRenderer;
import app.widget.settings.ColorSetting;
import app.widget.settings.ContactSetting;
import app.widget.settings.LineThicknessWidget;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.PreferenceEntry;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.util.Unit;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.util.UnitPreference;
import org.sollerel.BelraRo.widget.BaseWidget;
import kotlin.Pair;

public final class WAltitudeDataGraph extends BaseWidget {
    public final Paint fillPaint = new Paint();
    public final Paint strokePaint = new Paint();
    public final Paint arrowStrokePaint = new Paint();
    public final Paint arrowFillPaint = new Paint();
    public final Paint textPaint = new Paint();
    public final Rect textBounds = new Rect();
    public final Path arrowPath = new Path();
    /**
     * Starting value only; setStyle replaces it with a value scaled by the style's stroke unit.
     */
    public float textMargin = 5.5f;
    public ContactSetting typeSetting;
    public LineThicknessWidget lineThicknessSetting;
    public TextSizeSetting scaleSetting;

    public ColorSetting thermalColorSetting;
    /**
     * Each default colour is half transparent (alpha 128), so bars do not fully hide what is drawn
     * beneath them.
     */
    public static final int thermalColor = Color.argb(128, 0, 0, 255);
    public ColorSetting windColorSetting;
    public static final int windColor = Color.argb(128, 160, 160, 32);
    public ColorSetting groundSpeedColorSetting;
    public static final int groundSpeedColor = Color.argb(128, 189, 53, 80);

    public WAltitudeDataGraph(Context ctx) {
        super(ctx, 5, 10);
    }

    // Range of sample keys, widened to at least 10 buckets
    private Pair getRange() {
        // firstKey and lastKey mean this is a sorted map, so the first and last keys are the
        // lowest and highest bands.
        final var items = info.altitudeData.altitudeBands;
        final Pair range = items.isEmpty() ? null : new Pair(items.firstKey(), items.lastKey());
        if (range != null) {
            final long min = ((Number) range.getFirst()).longValue();
            final long max = ((Number) range.getSecond()).longValue();
            // The range is inclusive, so keys 10 to 13 give size 4.
            final long size = max - min + 1;
            if (size >= 10) {
                return new Pair(min, max);
            }
            // The padding is split between both ends and rounded up. Size 4 gives add 3 and the
            // range 7 to 16, which is 10 buckets. Size 5 also gives add 3 and 11 buckets, so an
            // odd shortfall yields one extra bucket.
            final long add = (10 - size + 1) / 2;
            return new Pair(min - add, max + add);
        }
        return null;
    }

    @Override
    public final void setStyle(GaugeRenderer style) {
        this.style = style;
        fillPaint.setStyle(Paint.Style.FILL);

        final Paint p = strokePaint;
        p.setStyle(Paint.Style.STROKE);
        p.setColor(style.colorSecondary);
        float s = style.strokeUnit * 0.3f;
        // The line width is the thickness setting multiplied by 0.3 stroke units.
        p.setStrokeWidth(lineThicknessSetting.getThickness() * s);

        final Paint t = textPaint;
        t.setColor(style.colorSecondary);
        // Text size grows with the scale setting. A value of 20 with a stroke unit of 10 gives a
        // text size of 20.
        t.setTextSize(scaleSetting.value * style.strokeUnit / 10.0f);
        t.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Text is right-aligned, so every label's x coordinate is its right edge, placed at the
        // widget width minus textMargin.
        t.setTextAlign(Paint.Align.RIGHT);

        final Paint arrowP = arrowStrokePaint;
        arrowP.setStyle(Paint.Style.STROKE);
        arrowP.setColor(style.colorSecondary);
        s = style.strokeUnit * 0.3f;
        // The arrow line is a quarter of the thickness setting, but never less than one: thickness
        // 8 gives 2 × s and thickness 2 gives 1 × s.
        arrowP.setStrokeWidth(Math.max(1.0f, lineThicknessSetting.getThickness() / 4) * s);
        arrowP.setAntiAlias(true);

        final Paint arrowFillP = arrowFillPaint;
        arrowFillP.setStyle(Paint.Style.FILL);
        arrowFillP.setColor(style.colorSecondary);
        arrowFillP.setAntiAlias(true);

        textMargin = style.strokeUnit * 0.3f;
    }

    public final void drawWindArrows(Canvas canvas, long amin, long amax, Function1 timeSampleDataCb) {
        // Each band gets an equal share of the height, and band amin sits at the bottom.
        final float barHeight = ((float) getHeight()) / (amax - amin + 1);
        // The arrow fits inside both the band height and the widget width.
        final float arrowSize = 0.95f * Math.min(barHeight, getWidth());
        final float arrowCenter = 0.65f * arrowSize;

        final Paint p = arrowStrokePaint;
        final float w = p.getStrokeWidth();

        for (long i = amin; i <= amax; i++) {
            // A null from the callback marks a band with no direction sample, and that band gets
            // no arrow.
            final Double dir = (Double) timeSampleDataCb.invoke(i);

            if (dir != null) {
                // Despite its name, x holds the vertical position of the band's bottom edge. y is
                // the centre of the band.
                float x = getHeight() - (i - amin) * barHeight;
                float y = x - barHeight / 2;

                final Path p1 = arrowPath;
                // The single path is reused for each arrow, so it must be cleared first.
                p1.rewind();
                canvas.save();
                // The arrow is drawn pointing up and then rotated about its centre by the
                // direction in degrees. Positive angles turn clockwise on screen. Save and restore
                // keep each rotation from carrying over to the next band.
                canvas.rotate(dir.floatValue(), arrowCenter, y);
                canvas.drawLine(arrowCenter, y - arrowSize / 2 + arrowSize / 8, arrowCenter,
                        y + arrowSize / 2, p);
                // The arrowhead is a four-point kite: its tip sits at the top of the shaft, and
                // the shaft starts an eighth of the arrow below the tip.
                p1.moveTo(arrowCenter, y - arrowSize / 2);
                p1.lineTo(arrowCenter + 2 * w, y - arrowSize / 6);
                p1.lineTo(arrowCenter, y - arrowSize / 4);
                p1.lineTo(arrowCenter - 2 * w, y - arrowSize / 6);
                p1.close();
                canvas.drawPath(p1, arrowFillPaint);
                canvas.restore();
            }
        }
    }

    public final void drawThermalBars(Canvas canvas, int color, long amin, long amax, double max, Function1 timeSampleDataCb) {
        final float height = ((float) getHeight()) / (amax - amin + 1);
        final Paint p = fillPaint;
        p.setColor(color);
        for (long i = amin; i <= amax; i++) {
            // top is the bottom edge of band i and center is its middle, the same layout
            // drawWindArrows uses.
            float top = getHeight() - (i - amin) * height;
            float center = top - height / 2;
            float width = getWidth();

            final double val = ((Number) timeSampleDataCb.invoke(i)).doubleValue();
            // The bar length is the value as a fraction of max, times the widget width. For
            // example, value 1.5 with max 3 fills half the width.
            float len = (float) (val / max) * width;

            // Zero and negative values draw nothing, so sinking air and bands with no data leave
            // an empty row.
            if (len > 0) {
                // A 1-pixel inset at the top and bottom leaves a gap between neighbouring bars.
                // With bands 10 pixels high, band amin spans y 91 to 99 in a 100-pixel-high view.
                canvas.drawRect(0, center - height / 2 + 1, len, center + height / 2 - 1, p);
            }
        }
    }

    @Override
    public final ArrayList createDefaultSettings() {
        final ArrayList def = createSettings(true);
        // The option order (thermal, wind, ground) must match the AltitudeGraphType ordinals 0, 1
        // and 2 that onDraw switches on.
        def.add(typeSetting = new ContactSetting("type",
                R.string.wAltitudeDataGraphType, 0,
                new int[]{
                        R.string.wAltitudeDataGraphThermal,
                        R.string.wAltitudeDataGraphWind,
                        R.string.wAltitudeDataGraphGround
                }, AltitudeGraphType.THERMAL
        ));
        def.add(scaleSetting = new TextSizeSetting(this, new int[]{10, 12, 15, 17, 20, 22, 25, 27, 30, 32, 35, 37, 40, 42, 45, 47, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100}));
        def.add(lineThicknessSetting = new LineThicknessWidget());
        def.add(thermalColorSetting = new ColorSetting(R.string.wAltitudeDataGraphThermalColor, thermalColor, "color_thermal", false));
        def.add(windColorSetting = new ColorSetting(R.string.wAltitudeDataGraphWindColor, windColor, "color_wind", false));
        def.add(groundSpeedColorSetting = new ColorSetting(R.string.wAltitudeDataGraphGroundSpeedColor, groundSpeedColor, "color_speed", false));
        return def;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final SensorsLocation gpsloc = info.getLocation();
        // Nothing beyond the base drawing appears until there is a location and at least one
        // altitude band.
        if (gpsloc == null) return;

        final Pair b = getRange();
        if (b == null) return;
        final long aiMin = ((Number) b.getFirst()).longValue();
        final long aiMax = ((Number) b.getSecond()).longValue();

        switch (((AltitudeGraphType) typeSetting.name2).ordinal()) {
            case 0: {
                final double currentAltitude = gpsloc.getAltitude();
                final var vd = info.altitudeData;
                final float ch = ((float) getHeight()) / (aiMax - aiMin + 1);

                final PreferenceEntry varioUnits = AppConfig.varioUnits;
                final Unit autoUnit = UnitPreference.varioUnitAuto;
                // When the vario unit is set to auto, the default unit stands in for it. Only the
                // rounded unit selects whole-number scaling.
                final boolean wholeUnits = Objects.equals(
                        Objects.equals(((Unit[]) varioUnits.getValue())[0], autoUnit)
                                ? UnitPreference.varioUnitDefault
                                : ((Unit[]) varioUnits.getValue())[0],
                        UnitPreference.varioUnitRounded);
                double fallback = 1.0;
                double scale;
                if (wholeUnits) {
                    final Double maxClimb = CollectionsKt.maxOrNull(vd.climbByAltitude.values());
                    // The scale rounds the strongest climb up to a whole number: 2.3 becomes 3.
                    // When the result is below 1, as with no data or only sink, the scale falls
                    // back to 1.
                    scale = Math.ceil(maxClimb != null ? maxClimb : 1.0);
                    if (scale < 1.0) {
                        scale = fallback;
                    }
                } else {
                    final Double maxClimb = CollectionsKt.maxOrNull(vd.climbByAltitude.values());
                    if (maxClimb != null) {
                        fallback = maxClimb;
                    }
                    // This rounds up to the auto unit's resolution. With a factor of 10, a
                    // strongest climb of 2.34 becomes ceil(23.4) / 10 = 2.4.
                    fallback = Math.ceil(fallback * autoUnit.factor) / autoUnit.factor;
                    scale = fallback;
                }

                drawThermalBars(canvas, thermalColorSetting.getColor(), aiMin, aiMax, scale, band -> vd.climbByAltitude.getOrDefault(band, 0.0));

                final double vario = info.fixFilter.verticalSpeed(20000);
                // Band keys are altitude divided by 100. An altitude of 1249 maps to band 12, and
                // 1250 rounds to band 13.
                final double altitudeIndex = currentAltitude / 100.0;
                // Math.round would silently turn NaN into band 0, so a NaN altitude fails here
                // instead.
                if (Double.isNaN(altitudeIndex)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                final long aat = Math.round(altitudeIndex);

                float y = getHeight() - (aat - aiMin) * ch;
                float center = y - ch / 2;

                // A vertical tick inside the current band shows the present vertical speed on the
                // same scale as the bars.
                final float len = (float) (vario / scale) * getWidth();
                canvas.drawLine(len, center - ch / 2 + 1, len, center + ch / 2 - 1, strokePaint);

                // The scale label goes at the top right. Subtracting twice the negative bounds top
                // places it about one text height below the maximum-altitude label.
                String lens = UnitFormatter2.formatterB.round(scale).text;
                textPaint.getTextBounds(lens, 0, lens.length(), textBounds);
                canvas.drawText(lens, getWidth() - textMargin,
                        (3 * textMargin) + (-2 * textBounds.top), textPaint);
                break;
            }
            case 1: {
                final var vdw = info.altitudeData;

                // Strongest wind sample sets the bar scale
                final Iterator<?> iterator = vdw.windByAltitude.values().iterator();
                Object strongest;
                if (!iterator.hasNext()) {
                    strongest = null;
                } else {
                    strongest = iterator.next();
                    if (iterator.hasNext()) {
                        double maxSpeed = ((PressureInfo) strongest).speed;
                        do {
                            final Object next = iterator.next();
                            final double speed = ((PressureInfo) next).speed;
                            if (Double.compare(maxSpeed, speed) < 0) {
                                maxSpeed = speed;
                                strongest = next;
                            }
                        } while (iterator.hasNext());
                    }
                }
                final PressureInfo strongestWind = (PressureInfo) strongest;
                // The scale is the top wind speed rounded up, or 0 when there are no wind samples.
                final double scale = Math.ceil(strongestWind != null ? strongestWind.speed : 0.0);

                // Bands without a wind entry get speed 0, so drawThermalBars draws nothing for
                // them.
                drawThermalBars(canvas, windColorSetting.getColor(), aiMin, aiMax, scale,
                        band -> vdw.windByAltitude.containsKey(band) ? vdw.windByAltitude.get(band).speed : 0.0);

                drawWindArrows(canvas, aiMin, aiMax, band -> vdw.windByAltitude.containsKey(band) ? vdw.windByAltitude.get(band).direction : null);

                final String str = UnitFormatter2.windSpeedFormat.format(scale, false);
                textPaint.getTextBounds(str, 0, str.length(), textBounds);
                canvas.drawText(str, getWidth() - textMargin,
                        ((3 * textMargin)) + (-2 * textBounds.top), textPaint);
                break;
            }
            case 2: {
                final var vda = info.altitudeData;

                final Double maxSpeed = CollectionsKt.maxOrNull(vda.speedByAltitude.values());
                // The ground-speed scale is the highest speed rounded up, or 0 when there are no
                // samples.
                final double scale = Math.ceil(maxSpeed != null ? maxSpeed : 0.0);

                drawThermalBars(canvas, groundSpeedColorSetting.getColor(), aiMin, aiMax, scale,
                        band -> vda.speedByAltitude.getOrDefault(band, 0.0));

                // The arrows still come from the wind data, so a band can show a speed bar with no
                // arrow, or an arrow with no bar.
                drawWindArrows(canvas, aiMin, aiMax, band -> vda.windByAltitude.containsKey(band) ? vda.windByAltitude.get(band).direction : null);

                final String str_a = UnitFormatter2.speedFormat.format(scale, false);
                textPaint.getTextBounds(str_a, 0, str_a.length(), textBounds);
                canvas.drawText(str_a, getWidth() - textMargin,
                        ((3 * textMargin)) + (-2 * textBounds.top), textPaint);
                break;
            }
        }

        // Current altitude indicator
        final double currentAltitude = gpsloc.getAltitude();
        final double lowAltitude = aiMin * 100.0;
        final double halfStep = 100.0 / 2;
        // Band k covers altitudes k*100 ± 50, so bottom is the lower edge of the lowest band.
        final double bottom = lowAltitude - halfStep;
        final double highAltitude = aiMax * 100.0;
        // The denominator is the full altitude span of all bands. With aiMin 10 and aiMax 19, the
        // bottom is 950 and the span is 1000, so altitude 1450 lands halfway up the view.
        float y = (float) (getHeight() - (currentAltitude - bottom) / (halfStep + highAltitude - bottom) * getHeight());
        canvas.drawLine(0, y, getWidth(), y, strokePaint);

        // Minimum and maximum values
        final PreferenceEntry altitudeUnits = AppConfig.altitudeUnits;
        final Unit feet = UnitPreference.unitFeet;
        // When the display unit is feet, the band limits are rounded to the nearest 100 feet and
        // converted back. The label then reads a whole hundred in feet. Math.rint rounds a half to
        // the even neighbour.
        double minval = Objects.equals(((Unit[]) altitudeUnits.getValue())[0], feet)
                ? Math.rint(feet.factor * lowAltitude / 100) * 100.0 / feet.factor : lowAltitude;
        double maxval = Objects.equals(((Unit[]) altitudeUnits.getValue())[0], feet)
                ? Math.rint(feet.factor * highAltitude / 100) * 100.0 / feet.factor : highAltitude;

        String mins = UnitFormatter2.altitude.format(minval, false);
        textPaint.getTextBounds(mins, 0, mins.length(), textBounds);
        // The minimum label sits at the bottom right, one margin above the bottom edge.
        canvas.drawText(mins, getWidth() - textMargin, (float) getHeight() - textBounds.bottom
                - textMargin, textPaint);

        String maxs = UnitFormatter2.altitude.format(maxval, false);
        textPaint.getTextBounds(maxs, 0, maxs.length(), textBounds);
        // The maximum label sits at the top right. Because the bounds top is negative, the text
        // starts one margin below the top edge.
        canvas.drawText(maxs, getWidth() - textMargin,
                -textBounds.top + textMargin, textPaint);
    }
}
