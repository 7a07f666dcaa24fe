/*
 * Shows a speed-formatted average read from info.altitudeBuffer over a user-chosen interval,
 * stored under the "speed_avg" key with a default of 0.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

import app.widget.settings.TimeIntervalSetting;

public class WAirSpeed extends ValueWidget {
    public TimeIntervalSetting speedAvgSetting;

    public WAirSpeed(Context c) {
        super(c, R.string.wAirSpeedTitle);
    }

    @Override
    public final ArrayList createDefaultSettings() {
        var settings = super.createDefaultSettings();
        settings.add(speedAvgSetting = new TimeIntervalSetting(R.string.widgetSettingsAvgInterval, 0, "speed_avg", TimeIntervalSetting.COARSE_INTERVALS_MS));
        return settings;
    }

    @Override
    public ColoredValue getValue() {
        // speedAvgSetting is only assigned in createDefaultSettings, so that must have run before
        // the first value is requested; a ColoredValue is returned on every call, never null.
        return new ColoredValue(UnitFormatter2.speedFormat.format(info.altitudeBuffer.averageAgo(speedAvgSetting.value)));
    }
}
