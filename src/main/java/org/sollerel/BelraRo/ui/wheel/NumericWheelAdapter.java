package org.sollerel.BelraRo.ui.wheel;

import android.content.Context;

import java.util.Locale;

/** The numbers 0..max of a {@link WheelView}, as text in the given format ("%d" when none). */
public class NumericWheelAdapter {
    public final int maxValue;
    public final Context context;
    public final String format;

    public NumericWheelAdapter(int maxValue, Context context, String format) {
        this.maxValue = maxValue;
        this.context = context;
        this.format = format;
    }

    public int getItemsCount() {
        // 0 is an item too, so maxValue 59 gives 60 items.
        return maxValue + 1;
    }

    public String getItemText(int index) {
        if (index < 0 || index > maxValue) {
            // Outside 0..maxValue there is no text.
            return null;
        }
        // Locale.ROOT keeps the digits the same in every user locale.
        return format != null ? String.format(Locale.ROOT, format, index) : Integer.toString(index);
    }
}
