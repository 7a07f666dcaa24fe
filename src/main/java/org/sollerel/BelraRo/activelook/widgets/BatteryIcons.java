package org.sollerel.BelraRo.activelook.widgets;

import org.sollerel.BelraRo.R;

/** The battery symbol the glass status line shows for a charge level in percent. */
public final class BatteryIcons {
    private BatteryIcons() {
    }

    /**
     * Steps are centred on 0, 25, 50, 75 and 100, e.g. 62 shows 50 and 63 shows 75; below 0 shows
     * empty, above 100 full.
     */
    public static int iconFor(int percent) {
        if (percent >= 88) {
            return R.drawable.activelook_battery_100;
        } else if (percent >= 63) {
            return R.drawable.activelook_battery_75;
        } else if (percent >= 38) {
            return R.drawable.activelook_battery_50;
        } else if (percent >= 13) {
            return R.drawable.activelook_battery_25;
        }
        return R.drawable.activelook_battery_0;
    }
}
