/*
 * Dot size setting choosing among DOT_SIZES with a default of 15 through DiscreteSeekBarSetting.
 * The label shows the value divided by ten with at most one decimal, so 15 reads 1.5 and 20 reads
 * 2.
 */
package app.widget.settings;

import android.app.Activity;

import java.text.DecimalFormat;

import org.sollerel.BelraRo.R;

public final class DotSizeSetting extends DiscreteSeekBarSetting {

    public final DecimalFormat format;

    public static final int[] DOT_SIZES = {2, 5, 10, 12, 15, 20, 25, 30, 40, 50, 60, 70, 100};

    public DotSizeSetting() {
        super("dot_size", DOT_SIZES, 15);
        format = new DecimalFormat("#.#");
    }

    @Override
    public final String formatValue(Activity act, int value) {
        return act.getString(R.string.widgetSettingsDotSize) + ": " +
                format.format(value / 10.0f);
    }
}
