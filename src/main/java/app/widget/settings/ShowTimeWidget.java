/*
 * Discrete slider for how long a live message stays shown, picked from fixed durations in seconds
 * between 10 s and 10 h. formatValue chooses seconds, minutes or hours by size and prints at most
 * one decimal.
 */
package app.widget.settings;

import android.app.Activity;

import java.text.DecimalFormat;

import org.sollerel.BelraRo.R;

public final class ShowTimeWidget extends DiscreteSeekBarSetting {
    public static final DecimalFormat DECIMAL_FORMAT;
    public static final int[] DURATIONS;

    static {
        DECIMAL_FORMAT = new DecimalFormat("#.#");
        DURATIONS = new int[] { 10, 20, 30, 40, 50, 60, 90, 120, 150, 180, 240, 300, 360, 420, 480, 540, 600, 3600, 7200, 36000 };
    }

    public ShowTimeWidget() {
        // set the internal vars for DiscreteSeekBarSetting
        super("show_time", DURATIONS, 300);
    }

    @Override
    public final String formatValue(final Activity activity, final int duration) {
        DecimalFormat decimalFormat = DECIMAL_FORMAT;

        // Below a minute the value prints in seconds, so 50 gives "50". Below an hour it prints in
        // minutes, so 90 gives "1.5" and 300 gives "5". From an hour up it prints in hours, so
        // 3600 gives "1" and 36000 gives "10". "#.#" drops a trailing ".0" and uses the default
        // locale's separator.
        if (duration < 60) {
            return String.format("%s: %s %s",
                    activity.getString(R.string.widgetSettingsLiveMessageShowDuration), decimalFormat.format(duration),
                    activity.getString(R.string.unitSecond));
        } else if (duration < 3600) {
            return String.format("%s: %s %s",
                    activity.getString(R.string.widgetSettingsLiveMessageShowDuration), decimalFormat.format((float)duration / 60.0F),
                    activity.getString(R.string.unitMinute));
        } else {
            float hours = (float)duration / 3600.0F;
            return String.format("%s: %s %s",
                    activity.getString(R.string.widgetSettingsLiveMessageShowDuration),
                    decimalFormat.format((float)hours),
                    activity.getString(R.string.unitHour));
        }
    }

}
