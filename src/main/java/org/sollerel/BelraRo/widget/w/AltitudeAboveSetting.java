/*
 * A seek-bar setting used by two widgets. The constructor chosen fixes the range, the default, the
 * storage key and a variant number. formatValue switches on that variant: variant 0 puts the
 * value, formatted as an integer, into a localized altitude template, and variant 1 puts the raw
 * integer into a localized size-coefficient string.
 */
package org.sollerel.BelraRo.widget.w;

import android.app.Activity;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.BaseWidget;

import app.widget.settings.SeekBarSetting;

public final class AltitudeAboveSetting extends SeekBarSetting {
    public final BaseWidget owner;
    public final int variant;

    public AltitudeAboveSetting(WNextTurnpointGlideTo controller) {
        super(0, 3000, 500, "alt_above");
        this.variant = 0;
        this.owner = controller;
    }

    public AltitudeAboveSetting(WThermalAssistant controller) {
        super(50, 200, 100, "mapWidget_heading_arrow_sizecoef");
        this.variant = 1;
        this.owner = controller;
    }

    @Override
    public final String formatValue(Activity context, int value) {
        switch (this.variant) {
            case 0:
                String string2 = context.getString(R.string.widgetSettingsNextTurnpointAltitudeAbove);
                Object[] args = new Object[1];
                args[0] = UnitFormatter2.integerFormat.format(value, false);
                return String.format(string2, args);
            default:
                // Variant 1 reads its string through the owner cast to WThermalAssistant, not
                // through the passed activity, so the owner must come from the second constructor.
                return ((WThermalAssistant) this.owner).getContext().getString(R.string.widgetSettingsMapPilotArrowSizeCoef, Integer.valueOf(value));
        }
    }
}
