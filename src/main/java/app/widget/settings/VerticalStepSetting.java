/*
 * Vertical step setting choosing among STEP_VALUES with a default of 50 through
 * DiscreteSeekBarSetting. The label is the localized step text followed by the value in
 * UnitFormatter2's integer format.
 */
package app.widget.settings;

import android.app.Activity;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;

public final class VerticalStepSetting extends DiscreteSeekBarSetting {

    public static final int[] STEP_VALUES = {10, 25, 50, 100, 200, 500};

    public VerticalStepSetting() {
        super("vertical_step", STEP_VALUES, 50);
    }

    @Override
    public final String formatValue(Activity act, int value) {
        return act.getString(R.string.widgetSettingsVerticalStep) + ": " +
                UnitFormatter2.integerFormat.format(value, false);
    }
}
