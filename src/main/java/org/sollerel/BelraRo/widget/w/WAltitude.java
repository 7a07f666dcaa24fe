/*
 * Shows the GPS altitude of the current fix, rounded by a formatter chosen from the unit setting;
 * with no fix it returns null.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import app.widget.settings.LengthUnit;
import app.widget.settings.TimeIntervalFormatSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

import org.sollerel.BelraRo.util.UnitFormatter;

public final class WAltitude extends ValueWidget {

    public TimeIntervalFormatSetting unitsSetting;

    public WAltitude(Context context) {
        super(context, R.string.wAltitudeTitle);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList settings = super.createDefaultSettings();
        // unitsSetting is assigned only here and read in getValue, so settings must be created
        // before the first value is requested.
        settings.add(unitsSetting = new TimeIntervalFormatSetting("_units", 1));
        return settings;
    }

    @Override
    public ColoredValue getValue() {
        SensorsLocation loc = info.getCurrentFix();
        if (loc == null) {
            return null;
        }
        org.sollerel.BelraRo.util.ValueFormatter formatter;
        // The stored choice is cast to LengthUnit and picked by ordinal: 1 uses the meters step
        // format, 2 the feet step format, 3 the yards step format, and 0 or any other ordinal
        // falls to the plain integer format.
        switch (((LengthUnit) unitsSetting.name2).ordinal()) {
            default:
                formatter = UnitFormatter2.integerFormat;
                break;
            case 1:
                formatter = UnitFormatter2.metersStepFormat;
                break;
            case 2:
                formatter = UnitFormatter2.altitudeFeetStepFormat;
                break;
            case 3:
                formatter = UnitFormatter2.distanceYardsStepFormat;
                break;
        }
        FormattedValue alt = formatter.format(loc.altGps);
        // Throws if the formatter returns null.
        Intrinsics.checkNotNullExpressionValue(alt, "formatter.round(loc.altGps)");
        return new ColoredValue(alt);
    }
}
