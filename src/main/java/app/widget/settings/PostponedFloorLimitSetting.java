/*
 * Seek bar over a fixed list of floor limits, whose label shows its title and the chosen value.
 */
package app.widget.settings;

import android.app.Activity;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;

public final class PostponedFloorLimitSetting extends DiscreteSeekBarSetting {
    public static final int[] floorLimits = new int[]{1000, 1250, 1500, 1750, 2000, 2250, 2500, 2750, 3000, 3500, 4000, 5000};
    public PostponedFloorLimitSetting() {
        // The default of 5000 is the last entry, so a new setting starts at progress 11, the right
        // end of the bar.
        super("postponedFloorLimit", floorLimits, 5000);
    }

    @Override
    public final String formatValue(Activity activity, int value) {
        return String.format("%s: %s", activity.getString(R.string.wAirspaceProximityPostponeFloorLimit),
                UnitFormatter2.integerFormat.format(value, false));
    }
}
