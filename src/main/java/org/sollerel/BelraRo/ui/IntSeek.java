/*
 * A whole-number slider that maps minValue..maxValue in steps of step onto the seek bar's progress
 * 0..(max-min)/step. Values set by the pilot's drag or by setValue are stored in value and
 * reported to the listener.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A slider for a whole number from min to max in steps of step (layout attributes "min", "max",
 * "step" without namespace); its listener hears every value set by the pilot or by setValue.
 */
public class IntSeek extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    public final int minValue;
    public final int maxValue;
    public final int step;
    public int value;
    public IntValueListener onValueChangeListener;

    public IntSeek(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public IntSeek(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minValue = attrs == null ? 0 : attrs.getAttributeIntValue(null, "min", 0);
        maxValue = attrs == null ? 100 : attrs.getAttributeIntValue(null, "max", 100);
        // A step of zero or less from the layout becomes 1, so the divisions below never divide by
        // zero.
        step = Math.max(1, attrs == null ? 1 : attrs.getAttributeIntValue(null, "step", 1));
        // Example: min 10, max 55, step 10 gives progress 0..4, so the highest value a drag
        // reaches is 50.
        setMax((maxValue - minValue) / step);
        setOnSeekBarChangeListener(this);
    }

    public final void setOnValueChangeListener(IntValueListener listener) {
        onValueChangeListener = listener;
    }

    public final void setValue(int v) {
        // Clamped but not rounded: with min 0 and step 5, setValue(7) keeps 7 while the thumb
        // shows progress 1.
        value = Math.max(minValue, Math.min(maxValue, v));
        setProgress((value - minValue) / step);
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChanged(value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The setProgress call in setValue arrives here with fromUser false, so the listener is
        // not told twice.
        if (!fromUser) {
            return;
        }
        value = minValue + progress * step;
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChanged(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
