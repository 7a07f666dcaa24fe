package org.sollerel.BelraRo.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** A wheel to pick one of the items of a {@link NumericWheelAdapter} (a number picker showing the adapter's texts). */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Keeps the picker's text field from taking focus and opening the keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    /** Shows the adapter's items. */
    public void setViewAdapter(NumericWheelAdapter adapter) {
        // The old texts are dropped first, so a shorter array is never paired with a new, larger
        // range.
        setDisplayedValues(null);
        setMinValue(0);
        // Values run 0..count-1, one per adapter item.
        setMaxValue(adapter.getItemsCount() - 1);
        String[] texts = new String[adapter.getItemsCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = adapter.getItemText(i);
        }
        setDisplayedValues(texts);
    }

    /** Whether the wheel turns on from the last item to the first. */
    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setCurrentItem(int index) {
        // An out-of-range index goes to the nearest end.
        setValue(Math.max(getMinValue(), Math.min(getMaxValue(), index)));
    }

    public int getCurrentItem() {
        return getValue();
    }
}
