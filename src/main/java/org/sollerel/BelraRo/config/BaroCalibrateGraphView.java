/*
 * Plots the last 20 seconds of altitude and variance samples against a metre grid centred on a
 * given altitude. Three circular buffers run in parallel: index i in each refers to the same
 * sample. addSample appends to all three and dropExpiredSamples removes from the front of all
 * three, so their counts stay equal. addSample, dropExpiredSamples and onDraw are synchronized on
 * the view, so drawing never sees a half-added sample.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import org.sollerel.BelraRo.util.CircularBuffer;

public class BaroCalibrateGraphView extends View {
    private static final int showSeconds = 20;
    /**
     * The starting capacities differ, so each buffer is indexed through its own head and capacity.
     */
    public final CircularBuffer altitudeSamples = new CircularBuffer(5, (Object) null);
    public final CircularBuffer varianceSamples = new CircularBuffer(5, (Object) null);
    public final CircularBuffer timestampSamples = new CircularBuffer(6, (Object) null);
    public final Paint gridPaint;
    public final Paint secondaryPaint;
    public final Paint labelPaint;
    /**
     * The view's height spans 1.5 m of altitude.
     */
    public final double scaleFactor = 1.5;
    public double centerAltitude;

    public BaroCalibrateGraphView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        gridPaint = new Paint();
        secondaryPaint = new Paint();
        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setARGB(191, 0, 0, 0);
        labelPaint.setTypeface(Typeface.MONOSPACE);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F, getResources().getDisplayMetrics()));
    }

    /**
     * Stamps the sample with the current elapsed-realtime clock, first drops expired samples so
     * the buffers hold only the window, then requests a redraw.
     */
    synchronized public final void addSample(double altitude, double variance, double centerAltitude) {
        long time = SystemClock.elapsedRealtime();

        dropExpiredSamples(time);
        // Grow the timestamp buffer when full, then append at the tail
        if (timestampSamples.count == timestampSamples.capacity) {
            // The new capacity is capacity * 1.5 + 20, e.g. 6 grows to 29.
            timestampSamples.resize(timestampSamples.capacity / 2 + timestampSamples.capacity + 20);
        }
        ((long[]) timestampSamples.data)[(timestampSamples.head + timestampSamples.count) % timestampSamples.capacity] = time;
        timestampSamples.count++;
        altitudeSamples.add(altitude);
        varianceSamples.add(variance);
        this.centerAltitude = centerAltitude;
        invalidate();
    }

    public final synchronized void dropExpiredSamples(long time) {
        // Removes samples older than 20000 ms before time, oldest first, taking one from each
        // buffer per pass.
        while (timestampSamples.count > 0
                && ((long[]) timestampSamples.data)[(timestampSamples.head + 0) % timestampSamples.capacity] < time - showSeconds * 1000L) {
            timestampSamples.head++;
            timestampSamples.count--;
            // head wraps to 0 at capacity so that (head + i) % capacity indexing stays valid.
            if (timestampSamples.head == timestampSamples.capacity) {
                timestampSamples.head = 0;
            }
            altitudeSamples.removeFirst();
            varianceSamples.removeFirst();
        }
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = SystemClock.elapsedRealtime();
        // Dropping samples here keeps the plot scrolling even when no new sample arrives.
        dropExpiredSamples(time);

        final int width = getWidth();
        final int height = getHeight();
        // Uses integer division, so a 300 px short side gives a 6 px radius.
        final float circleRadius = Math.min(width, height) / 50;
        final float pixelsPerMeter = (float) (height / scaleFactor);

        // Altitude at the top edge, so that centerAltitude sits in the vertical middle
        final double centerAltitudeText = centerAltitude + (float) height / (2 * pixelsPerMeter);


        // Style and colour are reset on every draw because the dot pass below switches gridPaint
        // to a translucent fill.
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(Color.rgb(0, 0, 0));

        // Starts at the top edge's altitude rounded down to 0.1 m and steps down until the bottom
        // edge, which is about 15 lines for the 1.5 m shown.
        for (double a = Math.floor(centerAltitudeText * 10) / 10; a > centerAltitudeText - (float) height / pixelsPerMeter; a -= 0.1) {
            // Adding 0.5 puts a one-pixel line on a pixel centre.
            float screenY = (float) Math.floor((centerAltitudeText - a) * pixelsPerMeter) + 0.5f;
            // The tolerance absorbs the rounding from repeated subtraction of 0.1. Whole metres
            // get full alpha and a label, half metres get alpha 191 and a label, and the rest get
            // alpha 63.
            if (Math.abs(a - Math.round(a)) < 0.00001) {
                canvas.drawText(String.format("%.1fm", a), 1, screenY, labelPaint);
                gridPaint.setAlpha(255);
            } else if (Math.abs(2 * a - Math.round(2 * a)) < 0.00001) {
                gridPaint.setAlpha(191);
                canvas.drawText(String.format("%.1fm", a), 1, screenY, labelPaint);
            } else {
                gridPaint.setAlpha(63);
            }

            canvas.drawLine(0, screenY, width, screenY, gridPaint);
        }

        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(Color.argb(128, 128, 128, 255));

        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.FILL);
        secondaryPaint.setColor(Color.argb(128, 128, 255, 128));

        for (int i = 0; i < timestampSamples.count; i++) {
            long ts = ((long[]) timestampSamples.data)[(timestampSamples.head + i) % timestampSamples.capacity];
            double altitude = ((double[]) altitudeSamples.data)[(altitudeSamples.head + i) % altitudeSamples.capacity];
            double variance = ((double[]) varianceSamples.data)[(varianceSamples.head + i) % varianceSamples.capacity];
            // Age maps to x, with now at the right edge and 20 s ago at the left, so a 10 s old
            // sample on a 400 px view sits at x = 200.
            float screenX = width - (time - ts) * width / (showSeconds * 1000f);
            float screenY = (float) (centerAltitudeText - altitude) * pixelsPerMeter;
            // Variance is drawn on the same altitude scale, as a green dot.
            float screenVariance = (float) (centerAltitudeText - variance) * pixelsPerMeter;

            canvas.drawCircle(screenX, screenY, circleRadius, gridPaint);
            canvas.drawCircle(screenX, screenVariance, circleRadius, secondaryPaint);
        }
    }

}
