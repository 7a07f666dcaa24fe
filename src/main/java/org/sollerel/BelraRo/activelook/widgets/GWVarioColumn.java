/*
 * Draws the averaged climb rate as a signed bar on either side of a middle line, with ticks at the
 * 1, 2 and 3 m/s positions. lastValue keeps the bar length in pixels from the previous call. When
 * the canvas still holds the old drawing, only the part that changed is erased or repainted. The
 * rate comes from the fixProcessor of TrackService, fetched lazily on the first draw, averaged
 * over the avgSetting interval.
 */
package org.sollerel.BelraRo.activelook.widgets;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.IntIterator;

import kotlin.Lazy;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.activelook.GlassDevice;
import org.sollerel.BelraRo.info.FixProcessor;

import app.widget.settings.TimeIntervalSetting;

/**
 * Vario meter column visualization
 */
public final class GWVarioColumn implements GlassDevice {
    public final TimeIntervalSetting avgSetting = new TimeIntervalSetting("avg", R.string.widgetSettingsAvgInterval, 2000);
    public final List settings;
    public final Lazy infoHolder;
    /**
     * Signed bar length drawn last; it is 0 before the first valid reading and stays unchanged
     * while readings are invalid.
     */
    public int lastValue;

    public GWVarioColumn() {
        infoHolder = kotlin.LazyKt.lazy(() -> TrackService.fixProcessor);
        settings = CollectionsKt.listOf(avgSetting);
    }

    @Override
    public boolean isConnected() {
        return avgSetting.value <= 1000;
    }

    @Override
    public List getGSettings() {
        return settings;
    }

    /**
     * A value between -1 and 1 draws nothing; the bar's x is moved one pixel from the centre,
     * opposite to the sign of value.
     */
    public static void drawMarker(Canvas2 canvas, int value, byte color) {
        if (Math.abs(value) >= 1) {
            var x = canvas.height / 2 - (value > 0 ? 1 : (value < 0 ? -1 : 0));
            var y1 = canvas.width - 4;
            var y2 = canvas.height / 2 - value;
            canvas.drawBar(color, x, y1, y2);

        }
    }

    @Override
    public void setCallback(Canvas2 canvas) {
        var middleY = canvas.height / 2;
        var info = (FixProcessor) infoHolder.getValue();
        var vario = info.fixFilter.getAverage(avgSetting.value);
        canvas.add(new MiddleLine(middleY));
        // true when the canvas still holds the previous drawing
        var incremental = canvas.incremental;
        if (!(Double.isInfinite(vario) || Double.isNaN(vario))) {
            // Example: height 100 gives middleY 50, and a rate of 2.0 is 50 percent of full scale,
            // so 25 pixels; -5 is capped at 100 percent, giving -50.
            var varioInPix = MathKt.roundToInt(Math.signum(vario) * middleY * (GWVarioGauge.gaugePercent(vario) / 100.0F));
            if ((varioInPix > 0 ? 1 : (varioInPix < 0 ? -1 : 0)) == (lastValue > 0 ? 1 : (lastValue < 0 ? -1 : 0)) && varioInPix != 0) {
                // vals have the same sign, lets erase the (smaller) delta
                if (Math.abs(varioInPix) < Math.abs(lastValue)) {
                    if (Math.abs(lastValue) >= 1) {
                        var sgn = (varioInPix > 0 ? 1 : (varioInPix < 0 ? -1 : 0));
                        var width = (Math.abs(varioInPix) < 1 ? 1 : Math.abs(varioInPix)) * sgn;
                        var x1 = middleY - width;
                        var y1 = canvas.width - 4;
                        var x2 = middleY - lastValue;
                        canvas.drawBar((byte) 0, x1, y1, x2);
                    }
                }
            } else { //sign mismatch
                //erase the previous marker
                drawMarker(canvas, lastValue, (byte) 0);
            }
            // An unchanged length is not redrawn unless the canvas has lost its previous content.
            if (varioInPix != lastValue || !incremental) {
                drawMarker(canvas, varioInPix, (byte) 4);
            }

            // draw line marks
            var points = (List<Number>) CollectionsKt.plus((Iterable) RangesKt.until(-4, 1), (Iterable) RangesKt.until(1, 4));
            for (Number point : points) {
                int pval = point.intValue();
                float sgn;
                sgn = pval > 0 ? 1 : (pval < 0 ? -1 : 0);
                var pix = MathKt.roundToInt(GWVarioGauge.gaugePercent(pval) / 100.0F * (sgn * middleY));
                // if it is in our new zone, we must draw it anyway
                var inNewZone = (pix >= 1) && pix <= Math.max(lastValue, varioInPix);
                if (!inNewZone) {
                    // otherwise draw it only if it lies in the range from -1 to the lower value
                    Integer boxedPix = pix;
                    boolean contains = false;
                    IntIterator rangeIterator = RangesKt.downTo(-1, Math.min(lastValue, varioInPix)).iterator();
                    while (rangeIterator.hasNext()) {
                        if (Intrinsics.areEqual(boxedPix, rangeIterator.nextInt())) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        continue;
                    }
                }
                // A tick reaches this point only when it lies within the span of the old or the
                // new bar, on either side of the middle.
                var y = middleY - pix;
                var x1 = canvas.width - 6;
                canvas.drawTick(y, x1, y);
            }

            // Saved only for valid readings, so the next call compares against the bar last drawn.
            lastValue = varioInPix;
        } // end valid

        if (!incremental) { // draw the short markers when the canvas has no previous content
            IntIterator steps = RangesKt.until(1, 4).iterator();
            while (steps.hasNext()) {
                // With middleY 50, steps 1, 2 and 3 give 13, 25 and 38 pixels, so the ticks fall
                // at 37 and 63, 25 and 75, and 12 and 88.
                var position = MathKt.roundToInt(GWVarioGauge.gaugePercent(steps.nextInt()) / 100.0F * middleY);
                var y = middleY - position;
                var x1 = canvas.width - 6;
                canvas.drawTick(y, x1, y);   // high line
                y = middleY + position;
                canvas.drawTick(y, x1, y);   // low line
            }
        }
    }
}
