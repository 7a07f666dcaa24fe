/*
 * Draws a value slider on a canvas and turns touches into values. xFor maps a value to a pixel x,
 * and valueFor maps a pixel x back to a value; both keep half the view height free at each end so
 * the thumb fits. onDraw paints four layers in order: the track, the shaded inactive band, the bar
 * from the clamped zero point to the thumb, and the thumb. onTouchEvent clamps each touched value
 * through setProgress and then hands it to the listener.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider over [rangeMin, rangeMax] whose bar starts at 0 (the start point) and runs
 * to the thumb; the part between inactiveStart and inactiveEnd (e.g. where the vario is silent)
 * is shaded. The listener hears the positions the pilot drags to.
 */
public class StartPointSeekBarInactiveRange extends View {
    /**
     * Progress is clamped to these bounds only when setProgress runs, so changing them later
     * leaves the stored progress as it is.
     */
    public double rangeMin = -100;
    public double rangeMax = 100;
    /**
     * NaN in either bound turns the shaded band off.
     */
    public double inactiveStart = Double.NaN;
    public double inactiveEnd = Double.NaN;
    private double progress;
    private SeekBarChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StartPointSeekBarInactiveRange(Context context) {
        this(context, null);
    }

    public StartPointSeekBarInactiveRange(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        barPaint.setColor(Color.rgb(0, 150, 136));
        inactivePaint.setColor(Color.argb(90, 120, 120, 120));
        thumbPaint.setColor(Color.rgb(0, 121, 107));
        // Keeps the view at least 32 dp tall, which also sets the end padding and the thumb size,
        // since both follow the height.
        setMinimumHeight((int) (32 * getResources().getDisplayMetrics().density));
    }

    public final void setOnSeekBarChangeListener(SeekBarChangeListener l) {
        listener = l;
    }

    public final double getProgress() {
        return progress;
    }

    public final void setProgress(double value) {
        // Clamps to the range and redraws; unlike a drag, it does not call the listener.
        progress = Math.max(rangeMin, Math.min(rangeMax, value));
        invalidate();
    }

    private float xFor(double value) {
        float pad = getHeight() / 2f;
        // A range with equal ends maps every value to the left end instead of dividing by zero.
        // Example: width 400, height 40, range -100..100, value 0 gives pad 20, t 0.5, x = 20 +
        // 0.5 * 360 = 200.
        double t = rangeMax == rangeMin ? 0 : (value - rangeMin) / (rangeMax - rangeMin);
        return (float) (pad + t * (getWidth() - 2 * pad));
    }

    private double valueFor(float x) {
        float pad = getHeight() / 2f;
        // The divisor is at least 1, so a view no wider than its height neither divides by zero
        // nor flips sign; t is clamped, so touches left or right of the track give rangeMin or
        // rangeMax.
        double t = (x - pad) / Math.max(1f, getWidth() - 2 * pad);
        return rangeMin + Math.max(0, Math.min(1, t)) * (rangeMax - rangeMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        // The track is a quarter of the view height thick (h above and below the centre line); the
        // inactive band uses twice that.
        float h = getHeight() / 8f;
        canvas.drawRect(xFor(rangeMin), cy - h, xFor(rangeMax), cy + h, trackPaint);
        if (!Double.isNaN(inactiveStart) && !Double.isNaN(inactiveEnd)) {
            // Min and max let the band bounds come in either order; the band is drawn before the
            // bar, so the bar covers it where they overlap.
            canvas.drawRect(xFor(Math.min(inactiveStart, inactiveEnd)), cy - 2 * h, xFor(Math.max(inactiveStart, inactiveEnd)), cy + 2 * h, inactivePaint);
        }
        // The bar starts at 0, or at the nearer range end when 0 lies outside the range, and
        // min/max below let it grow either way from there.
        float zero = xFor(Math.max(rangeMin, Math.min(rangeMax, 0)));
        float thumb = xFor(progress);
        canvas.drawRect(Math.min(zero, thumb), cy - h, Math.max(zero, thumb), cy + h, barPaint);
        if (isEnabled()) {
            canvas.drawCircle(thumb, cy, cy * 0.8f, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from taking over the drag while the finger is down; the
                // up or cancel case hands the gesture back.
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgress(valueFor(event.getX()));
                if (listener != null) {
                    listener.onSliderMoved(progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
