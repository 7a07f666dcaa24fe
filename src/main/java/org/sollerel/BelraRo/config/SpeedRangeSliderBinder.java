/*
 * Links a StartPointSeekBarInactiveRange to a list of speeds that must contain 0 and is expected
 * in ascending order. Every pair of neighbouring entries is spaced 100 progress units apart, with
 * progress 0 at the zero entry. progressFor turns a speed into progress by interpolating between
 * neighbours, and onSliderMoved does the reverse. setValue stores a speed, moves the bar and
 * reports the speed to the optional listener and text view.
 */
package org.sollerel.BelraRo.config;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;


import java.util.List;

import org.sollerel.BelraRo.ui.SeekBarChangeListener;
import org.sollerel.BelraRo.ui.StartPointSeekBarInactiveRange;
import org.sollerel.BelraRo.config.frags.Formats;

public final class SpeedRangeSliderBinder implements SeekBarChangeListener {
    public IRangeListener valueListener;
    public double value;
    public final List speeds;
    public final StartPointSeekBarInactiveRange seekBar;
    public final TextView valueView;
    public final int zeroIndex;

    public SpeedRangeSliderBinder(List vspeeds, StartPointSeekBarInactiveRange seekBar, TextView valueView, double tremEntry, double dolphinEntry) {

        Intrinsics.checkNotNullParameter(vspeeds, "vspeeds");
        this.speeds = vspeeds;
        this.seekBar = seekBar;
        this.valueView = valueView;
        // The list must hold exactly 0.0 as a Double; otherwise the constructor throws
        // IllegalArgumentException.
        this.zeroIndex = vspeeds.indexOf(Double.valueOf(0.0));
        if (!(zeroIndex != -1)) {
            throw new IllegalArgumentException("Value array has to contain 0");
        }

        seekBar.setOnSeekBarChangeListener(this);
        // Example: speeds -2, -1, 0, 0.5, 1, 2 give a zeroIndex of 2, so the range runs from -200
        // to 300.
        seekBar.rangeMin = (-zeroIndex) * 100.0;
        seekBar.rangeMax = (vspeeds.size() - zeroIndex - 1) * 100.0;

        // These calls run before value is set, so a NaN entry falls back to value's initial 0.0.
        seekBar.inactiveStart = progressFor(tremEntry);
        seekBar.inactiveEnd = progressFor(dolphinEntry);
    }

    // Maps a value onto the seek bar scale: 100 units between neighbouring list entries, 0 at the zero entry.
    public final double progressFor(double value2) {
        if (Double.isNaN(value2)) {
            return this.value;
        }
        List speeds = this.speeds;
        // Input outside the list is clamped to the first and last entries, which assumes the list
        // is ascending.
        double clamped = Math.min(Math.max(value2, ((Number) kotlin.collections.CollectionsKt.first(speeds)).doubleValue()),
                ((Number) kotlin.collections.CollectionsKt.last(speeds)).doubleValue());
        // An exact list entry maps straight to its step. Otherwise upper becomes the first larger
        // entry, which is at least index 1 because clamped lies above the first entry.
        int index = speeds.indexOf(clamped);
        int upper = -1;
        if (index != -1) {
            return (index - zeroIndex) * 100.0;
        }
        int counter = 0;
        for (Number number : (List<Number>) speeds) {
            if (number.doubleValue() > clamped) {
                upper = counter;
                break;
            }
            counter++;
        }
        int lower = upper - 1;
        double base;
        double offset;
        // Negative speeds are measured from the upper neighbour toward the lower one. Example with
        // the list above: -1.5 gives upper 1, delta -0.5, span -1, base -100 and offset -50, so
        // the result is -150. A speed of 0.75 gives lower 3, delta 0.25, span 0.5, base 100 and
        // offset 50, so 150.
        if (clamped < 0.0) {
            double delta = clamped - ((Number) speeds.get(upper)).doubleValue();
            double span = ((Number) speeds.get(lower)).doubleValue() - ((Number) speeds.get(upper)).doubleValue();
            base = (upper - zeroIndex) * 100;
            offset = 100 * delta / -span;
        } else {
            double delta = clamped - ((Number) speeds.get(lower)).doubleValue();
            double span = ((Number) speeds.get(upper)).doubleValue() - ((Number) speeds.get(lower)).doubleValue();
            base = (lower - zeroIndex) * 100;
            offset = 100 * delta / span;
        }
        return offset + base;
    }

    public void onSliderMoved(double progress) {
        double step = 100;
        // The division truncates toward zero, so progress -150 gives index 1 (speed -1) and
        // fraction 50. Interpolating toward the negative neighbour -2 gives -1 + (-2 - -1) * 0.5 =
        // -1.5, which reverses progressFor.
        double fraction = Math.abs(progress % step);
        int index = zeroIndex + (int) (progress / step);
        List speeds = this.speeds;
        double base = ((Number) speeds.get(index)).doubleValue();
        // Between two entries, interpolate towards the neighbour on the side of the progress sign
        setValue(fraction != 0.0
                ? base + ((progress < 0.0 ? ((Number) speeds.get(index - 1)).doubleValue()
                : ((Number) speeds.get(index + 1)).doubleValue()) - base) * fraction / step : base);
        double current = value;
        IRangeListener listener = valueListener;
        if (listener != null) {
            listener.onNewValue(current);
        }

        TextView view = valueView;
        if (view != null) {
            view.setText(Formats.varioFormatter.formatValue(current, true));
        }
    }

    /**
     * Also called from onSliderMoved. Progress is recomputed from the value, so the bar settles on
     * the exact position of that speed.
     */
    public void setValue(double newValue) {
        this.value = newValue;
        seekBar.setProgress(progressFor(newValue));
        IRangeListener listener = valueListener;
        if (listener != null) {
            listener.onNewValue(newValue);
        }

        TextView view = valueView;
        if (view != null) {
            view.setText(Formats.varioFormatter.formatValue(newValue, true));
        }
    }
}
