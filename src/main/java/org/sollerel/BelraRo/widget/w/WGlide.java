/*
 * Shows glide ratio, which is average speed divided by sink, both taken over a configurable
 * interval, or optionally the climb rate while not sinking. The widget registers itself as
 * listener on the interval setting, so every change, and every load, rewrites the suffix naming
 * the averaging window. A headless boolean setting chooses between two glide formatters.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.ArrayList;

import app.widget.draw.ColorKind;
import org.sollerel.BelraRo.util.UnitFormatter;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.HeadlessWidget;
import app.widget.settings.TimeIntervalSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;
import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;

public class WGlide extends ValueWidget implements WidgetUpdateListener {
    public TimeIntervalSetting intervalSetting;
    public CheckBoxSetting showVarioSetting;
    public HeadlessWidget unitSetting;

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList ss = super.createDefaultSettings();

        ss.add(showVarioSetting = new CheckBoxSetting(R.string.widgetSettingsGlideShowVario, 0, "showVario", false));

        // vario average interval
        ss.add(intervalSetting = new TimeIntervalSetting("avg", R.string.widgetSettingsVarioAvgInterval, 2000));
        intervalSetting.setListener(this);

        unitSetting = new HeadlessWidget();
        ss.add(unitSetting);
        return ss;
    }

    /**
     * Whole seconds of at least one second print without decimals, and other intervals print with
     * one. For example, 2000 ms gives "/ 2s", 1500 gives "/ 1.5s" and 500 gives "/ 0.5s".
     */
    public final void updateSuffix() {
        int interval = intervalSetting.getValue();
        if (interval >= 1000 && interval % 1000 == 0) {
            setSuffix(String.format("/ %.0fs", interval / 1000.0));
        } else {
            setSuffix(String.format("/ %.1fs", interval / 1000.0));
        }
    }

    @Override
    public final boolean isConnected() {
        // Only averaging windows of one second or less count as connected.
        return intervalSetting.getValue() <= 1000;
    }

    @Override
    public ColoredValue getValue() {
        double vario = info.fixFilter.verticalSpeed(intervalSetting.getValue());
        org.sollerel.BelraRo.util.ValueFormatter formatter = unitSetting.getValue() ? UnitFormatter2.formatterGlideAlt : UnitFormatter2.formatterGlide;
        // A NaN vertical speed, a climb with the vario option off, or a NaN average speed all
        // return null.
        if (!Double.isNaN(vario)) {
            // Zero counts as climbing, so the division below never divides by a zero vario.
            if (vario >= 0) {
                if (showVarioSetting.getChecked())
                    return new ColoredValue(UnitFormatter2.formatterVario.format(vario), ColorKind.GREEN, 0, 1);
            } else {
                double speed = info.speedBuffer.averageAgo(intervalSetting.getValue());
                if (!Double.isNaN(speed)) {
                    // Vario is negative here, so negating speed/vario gives a positive ratio;
                    // speed 10 and vario -1 give 10.
                    return new ColoredValue(formatter.format(-speed/vario), ColorKind.NORMAL, 0, 0);
                }
            }
        }
        return null;
    }

    @Override
    public final void onChanged(WidgetItem settingItem) {
        updateSuffix();
    }

    @Override
    public final void onLoaded() {
        updateSuffix();
    }

    public WGlide(Context c) {
        super(c, R.string.wGlideTitle);
    }
}
