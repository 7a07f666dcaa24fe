/*
 * Base for next-turnpoint widgets that show a speed the user chooses: ground speed, speed computed
 * with wind, glide speed with wind, or an XC value. createDefaultSettings adds a speed-type choice
 * and an averaging interval and registers this object as the listener. onChanged then refreshes
 * the title suffix and the interval's enabled state, and computeTurnpointSpeed switches on the
 * same choice's ordinal to pick its source.
 */
package org.sollerel.BelraRo.widget;

import android.content.Context;

import java.util.ArrayList;

import app.widget.settings.ContactSetting;
import app.widget.settings.TimeIntervalSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;

public abstract class WNextTurnpointSpeedBase extends WNextTurnpointBase implements WidgetUpdateListener {
    public WNextTurnpointSpeedBase(Context context, int caption) {
        // This shorter constructor fixes the grid at 8 by 3.
        super(context, caption, 8, 3);
    }

    public ContactSetting speedTypeSetting;
    public TimeIntervalSetting avgIntervalSetting;

    @Override
    public ArrayList createDefaultSettings() {
        final ArrayList settings = super.createDefaultSettings();
        // The null entries bracket the two new settings in the returned list.
        settings.add(null);
        speedTypeSetting = new ContactSetting("speed_type",
                R.string.widgetSettingsNextTurnpointSpeedType,
                R.string.widgetSettingsNextTurnpointSpeedTypeHelp,
                new int[]{
                        R.string.widgetSettingsNextTurnpointSpeedTypeGround,
                        R.string.widgetSettingsNextTurnpointSpeedTypeAirWithWind,
                        R.string.widgetSettingsNextTurnpointSpeedTypeGlideWithWind,
                        R.string.widgetSettingsNextTurnpointSpeedTypeXC
                },
                WidgetCategory.GROUND);
        settings.add(speedTypeSetting);
        avgIntervalSetting = new TimeIntervalSetting(
                R.string.widgetSettingsAvgInterval,
                0,
                "speed_avg",
                TimeIntervalSetting.COARSE_INTERVALS_MS);
        settings.add(avgIntervalSetting);
        // Registered only after both settings exist, because onChanged also reads
        // avgIntervalSetting.
        speedTypeSetting.listener = this;
        settings.add(null);
        return settings;
    }

    @Override
    public final void onLoaded() {
        setSuffix(getSpeedTitleSuffix());
    }

    @Override
    public final void onChanged(WidgetItem setting) {
        setSuffix(getSpeedTitleSuffix());

        // The interval input is enabled only for GROUND or AIRSPEED. When it is disabled, its
        // summary shows the help text, or a "not used" string when helpRes is 0.
        final boolean enabled = speedTypeSetting.name2 == WidgetCategory.GROUND ||
                speedTypeSetting.name2 == WidgetCategory.AIRSPEED;
        avgIntervalSetting.view.setEnabled(enabled);
        if (enabled) {
            avgIntervalSetting.updateSummary();
        } else {
            int helpRes = avgIntervalSetting.helpRes;
            avgIntervalSetting.setSummary(AppConfig.getString(
                    helpRes == 0 ? R.string.widgetSettingsAvgIntervalNotUsed : helpRes));
        }
    }

    public WNextTurnpointSpeedBase(Context context, int caption, int gridWidth, int gridHeight) {
        super(context, caption, gridWidth, gridHeight);
        setSuffix(getSpeedTitleSuffix());
    }

    // ordinals follow the speed type options: ground, air with wind, glide with wind, XC
    public String getSpeedTitleSuffix() {
        // Any ordinal beyond 3 gives an empty suffix.
        switch (((WidgetCategory) speedTypeSetting.name2).ordinal()) {
            case 0:
                return "GS";
            case 1:
                return "AS";
            case 2:
                return "GLD";
            case 3:
                return "XC";
            default:
                return "";
        }
    }

    /**
     * Returns a value for the target bearing chosen by the speed-type ordinal. For example,
     * ordinal 1 passes the bearing, the altitudeBuffer average over the chosen interval and the
     * current wind to groundSpeed.
     */
    public final double computeTurnpointSpeed(TaskNavigation overallNavEx) {
        final double bearing = targetBearing(overallNavEx);
        final PressureInfo windEx = info.windEstimator.getWind();

        switch (((WidgetCategory) speedTypeSetting.name2).ordinal()) {
            case 1: {
                double at = PlacesPaymentsDb.groundSpeed(bearing,
                        info.altitudeBuffer.averageAgo(avgIntervalSetting.value), windEx);
                // Negative or NaN results are reported as 0.
                if (at < 0.0 || Double.isNaN(at)) return 0.0;
                return at;
            }
            case 2: {
                double wt = PlacesPaymentsDb.groundSpeed(bearing, AppConfig.getGliderSpeed(), windEx);
                if (wt < 0.0 || Double.isNaN(wt)) return 0.0;
                return wt;
            }
            // XC returns the average climb, not a value computed along the bearing.
            case 3:
                return this.info.getAverageClimb();
            // Ordinal 0, and any ordinal not matched above, uses the speedBuffer average over the
            // chosen interval.
            default:
                return info.speedBuffer.averageAgo(avgIntervalSetting.value);
        }
    }
}
