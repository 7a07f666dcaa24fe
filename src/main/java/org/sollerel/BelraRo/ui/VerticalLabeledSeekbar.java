/*
 * Holds a double value in an integer seek bar. The bar's maximum is the number of steps between
 * minValue and maxValue, and SeekbarValueMapper and SeekbarIndexMapper convert between progress
 * index and value. Every progress change refreshes the value label, but only touches reach
 * onValueChangeListener, through userChanged. The inner bar is a horizontal SeekBar that is
 * measured, sized and drawn with width and height swapped, so it stands upright.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A vertical seek bar between a value label (top) and a caption label (bottom). The value runs
 * from minValue to maxValue in steps of step; onValueChangeListener hears the pilot's changes.
 */
public class VerticalLabeledSeekbar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    public double minValue = 0;
    public double maxValue = 100;
    public double step = 1;
    /**
     * Receives the value after each change the pilot makes; changes made through setValue or the
     * range setters do not reach it.
     */
    public Function1<? super Number, Unit> onValueChangeListener;
    /** Text of the value label for a value; null shows the value as a whole number. */
    public Function1<? super Number, String> valueToLabel;
    public final TextView valueLabel;
    public final VerticalSeekBar vsb;
    public final TextView label;

    public VerticalLabeledSeekbar(Context context) {
        this(context, null);
    }

    public VerticalLabeledSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        valueLabel = new TextView(context);
        valueLabel.setGravity(Gravity.CENTER);
        vsb = new VerticalSeekBar(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(valueLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 lets the seek bar take all the height the two labels leave.
        addView(vsb, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        vsb.setOnSeekBarChangeListener(this);
        // Sets the bar's maximum from the default range 0..100 in steps of 1, which gives 100.
        updateRange();
    }

    /** The whole view (seek bar and its labels). */
    public final View getView() {
        return this;
    }

    public final TextView getLabel() {
        return label;
    }

    public final TextView getValueLabel() {
        return valueLabel;
    }

    public final VerticalSeekBar getVsb() {
        return vsb;
    }

    public final double getMinValue() {
        return minValue;
    }

    public final void setMinValue(double v) {
        // The value is read before the range changes and set again after it, because the same
        // progress index stands for another value in the new range; setValue also clamps it into
        // that range.
        double value = getValue();
        minValue = v;
        updateRange();
        setValue(value);
    }

    public final double getMaxValue() {
        return maxValue;
    }

    public final void setMaxValue(double v) {
        double value = getValue();
        maxValue = v;
        updateRange();
        setValue(value);
    }

    public final double getStep() {
        return step;
    }

    public final void setStep(double v) {
        // A new step changes how many indices the range has, so the kept value is put back onto
        // the new index grid.
        double value = getValue();
        step = v;
        updateRange();
        setValue(value);
    }

    public final Function1<? super Number, Unit> getOnValueChangeListener() {
        return onValueChangeListener;
    }

    public final void setOnValueChangeListener(Function1<? super Number, Unit> listener) {
        onValueChangeListener = listener;
    }

    public final void setValueToLabel(Function1<? super Number, String> f) {
        valueToLabel = f;
        updateValueLabel();
    }

    final void updateRange() {
        // Gives the number of steps between the ends, never below 0. Example: 0..100 with step 5
        // gives a maximum of 20, i.e. 21 positions.
        vsb.setMax(Math.max(0, (int) Math.round((maxValue - minValue) / step)));
    }

    public final double getValue() {
        return new SeekbarValueMapper(this).invoke(vsb.getProgress());
    }

    /** Shows the value (clamped to the range); the listener is not told. */
    public final void setValue(double value) {
        // Clamps first so that the index mapper only sees values inside the range.
        int index = new SeekbarIndexMapper(this).invoke(Math.max(minValue, Math.min(maxValue, value)));
        vsb.setProgress(index);
        // Needed in addition to onProgressChanged, because setProgress with an unchanged index
        // does not call the seek bar listener.
        updateValueLabel();
    }

    final void updateValueLabel() {
        double v = getValue();
        // Without valueToLabel the value is rounded to a whole number, so 2.6 shows as 3.
        valueLabel.setText(valueToLabel != null ? valueToLabel.invoke(v) : String.valueOf(Math.round(v)));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        vsb.setEnabled(enabled);
        valueLabel.setEnabled(enabled);
        label.setEnabled(enabled);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateValueLabel();
        // Progress set in code, including by the vertical touch handling below, arrives with
        // fromUser false; that path calls userChanged itself.
        if (fromUser)
            userChanged();
    }

    /** The pilot moved the seek bar. */
    final void userChanged() {
        if (onValueChangeListener != null)
            onValueChangeListener.invoke(getValue());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** A SeekBar drawn and touched bottom (minimum) to top (maximum). */
    public final class VerticalSeekBar extends SeekBar {
        public VerticalSeekBar(Context context) {
            super(context);
        }

        @Override
        protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The base seek bar is measured as if lying down: the specs go in swapped and the
            // measured size comes out swapped, so its length follows the available height.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The base class gets the swapped size, so it lays out its track along the view's
            // height.
            super.onSizeChanged(h, w, oldh, oldw);
        }

        @Override
        protected synchronized void onDraw(Canvas c) {
            c.rotate(-90);
            // Rotating by -90 degrees and shifting by the height puts the start of the horizontal
            // track at the bottom, so the minimum is drawn at the bottom and the maximum at the
            // top.
            c.translate(-getHeight(), 0);
            super.onDraw(c);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled())
                return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    int h = Math.max(1, getHeight());
                    // Takes the touch's distance from the bottom as a share of the height and
                    // scales it to the maximum. Example: max 20, height 200, y 50 gives round(20 *
                    // 150 / 200) = 15. The height is held at 1 or more to avoid dividing by zero.
                    int progress = Math.round(getMax() * (h - event.getY()) / h);
                    int old = getProgress();
                    // Clamped, because touches above or below the view give values outside 0..max.
                    setProgress(Math.max(0, Math.min(getMax(), progress)));
                    // Re-runs the size hook with the current size so the base class lays out the
                    // thumb again for the new progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    // setProgress here counts as a change from code, so the listener is called
                    // directly, and only when the index actually moved.
                    if (getProgress() != old)
                        userChanged();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    return true;
                default:
                    return false;
            }
        }
    }
}
