/*
 * Seek bar setting for the number of detected thermals. A value of 0 shows the "none" text, and
 * any other value, such as 3, is put into the format string.
 */
package app.widget.settings;

import android.app.Activity;

import org.sollerel.BelraRo.R;

public final class ThermalsCountSetting extends SeekBarSetting {

    public ThermalsCountSetting() {
        super(0, 8, 0, "thermals");
    }

    @Override
    public final String formatValue(Activity act, int value) {
        if(value == 0)
            return act.getString(R.string.widgetSettingsDetectedThermalsNone);
        else
            return String.format(act.getString(R.string.widgetSettingsDetectedThermals), value);
    }
}
