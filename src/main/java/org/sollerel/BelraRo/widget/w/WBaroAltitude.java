/*
 * Shows the barometric altitude worked out from the measured pressure. The setting chooses between
 * QNH-referenced and standard-atmosphere altitude, and a second setting chooses the formatter. The
 * widget listens to the reference setting, and both onChanged and onLoaded refresh the title
 * suffix, so "STD" appears only in standard mode. createDefaultSettings assigns the settings every
 * other method reads, so it must run first.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.ArrayList;

import app.widget.settings.ContactSetting;
import app.widget.settings.TimeIntervalFormatSetting;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.info.QnhManager;
import org.sollerel.BelraRo.util.StepFormatter;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;
import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;

public class WBaroAltitude extends ValueWidget implements WidgetUpdateListener {
    public TimeIntervalFormatSetting unitsSetting;
    public ContactSetting altTypeSetting;

    public WBaroAltitude(Context c) {
        super(c, R.string.wBaroAltitudeTitle);
    }

    private StepFormatter getFormatter() {
        // Choices 1 to 3 select dedicated formatters. Choice 0, and any other value, uses the
        // altitude formatter.
        return switch (((Enum<?>) unitsSetting.name2).ordinal()) {
            case 1 -> UnitFormatter2.formatterN;
            case 2 -> UnitFormatter2.formatterO;
            case 3 -> UnitFormatter2.formatterP;
            default -> UnitFormatter2.altitude;
        };
    }

    @Override
    public final void onChanged(WidgetItem wo) {
        setSuffix(getQnhTitleSuffix());
    }

    @Override
    public final ArrayList createDefaultSettings() {
        var def = super.createDefaultSettings();
        def.add(unitsSetting = new TimeIntervalFormatSetting("_units", 1));
        def.add(null);
        def.add(altTypeSetting = new ContactSetting("_altType",
                R.string.widgetSettingsAltType, 0,
                new int[]{R.string.widgetSettingsAltQnh, R.string.widgetSettingsAltStd},
                PressureReference.QNH));
        // Registering this widget as the listener means that switching between QNH and STD calls
        // onChanged, which updates the suffix.
        altTypeSetting.listener = this;
        return def;
    }

    @Override
    public ColoredValue getValue() {
        final Double altfind = info.getPressurePa();

        final var formatter = getFormatter();

        // With no pressure reading the widget shows no value.
        if (altfind != null) {
            final double value;

            switch (((PressureReference) altTypeSetting.name2).ordinal()) {
                case 0 ->
                        value = QnhManager.pressureAltitude(QnhManager.currentPressurePa(), altfind);
                case 1 -> value = QnhManager.standardAltitude(altfind);
                default -> throw new IncompatibleClassChangeError();
            }


            return new ColoredValue(formatter.round(value));
        } else
            return null;
    }

    @Override
    public final void onLoaded() {
        // Setting the suffix on load makes a restored STD choice visible without waiting for a
        // change.
        setSuffix(getQnhTitleSuffix());
    }

    private String getQnhTitleSuffix() {
        return switch (((PressureReference) altTypeSetting.name2).ordinal()) {
            case 0 -> "";
            case 1 -> "STD";
            default -> throw new IncompatibleClassChangeError();
        };
    }
}
