package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import java.util.ArrayList;

import settings.AltitudeUnits;
import app.widget.settings.TimeIntervalFormatSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

import units.UnitFormatter;

public final class WAltitude extends ValueWidget {

    public TimeIntervalFormatSetting unitsSetting;

    public WAltitude(Context context) {
        super(context, R.string.wAltitudeTitle);
        n9_2.i("context", context);
    }

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList settings = super.createDefaultSettings();
        settings.add(unitsSetting = new TimeIntervalFormatSetting("_units", 1));
        return settings;
    }

    @Override
    public ColoredValue getValue() {
        SensorsLocation loc = info.getCurrentFix();
        if (loc == null) {
            return null;
        }
        UnitFormatter formatter;
        switch (((AltitudeUnits) unitsSetting.selected).ordinal()) {
            default:
                formatter = UnitFormatter2.integerFormat;
                break;
            case 1:
                formatter = UnitFormatter2.flightLevelFormat;
                break;
            case 2:
                formatter = UnitFormatter2.feetFormat;
                break;
            case 3:
                formatter = UnitFormatter2.hectopascalFormat;
                break;
        }
        FormattedValue alt = formatter.format(loc.altGps);
        n9_2.h("formatter.round(loc.altGps)", alt);
        return new ColoredValue(alt);
    }
}
