/*
 * Creates enum spinner settings on ContactSetting's enum constructor, with style 0 and preset
 * labels. The setting is a time interval format choice defaulting to TimeFormat.COMPACT or, when
 * the variant is 1, a length unit choice defaulting to LengthUnit.SYS_UNIT. Label arrays are
 * matched to constants by position, so their order follows the enums'.
 */
package app.widget.settings;

import org.sollerel.BelraRo.R;

public final class TimeIntervalFormatSetting extends ContactSetting {
    // variant 1 offers the length unit choice, any other value the time interval format
    public TimeIntervalFormatSetting(String id, int wsd) {
        super(id, wsd != 1 ? R.string.widgetSettingsTimeIntervalFormat : R.string.prefUnits, 0, wsd != 1 ? new int[]{R.string.widgetSettingsTimeIntervalFormatCompact, R.string.widgetSettingsTimeIntervalFormatHMS, R.string.widgetSettingsTimeIntervalFormatHM, R.string.widgetSettingsTimeIntervalFormatWithUnits} : new int[]{R.string.unitUseSystem, R.string.unitMeter, R.string.unitFoot, R.string.unitYard}, wsd != 1 ? TimeFormat.COMPACT : LengthUnit.SYS_UNIT);
    }

    public TimeIntervalFormatSetting(String id) {
        super(id, R.string.widgetSettingsTimeIntervalFormat, 0, new int[]{R.string.widgetSettingsTimeIntervalFormatCompact, R.string.widgetSettingsTimeIntervalFormatHMS, R.string.widgetSettingsTimeIntervalFormatHM, R.string.widgetSettingsTimeIntervalFormatWithUnits}, TimeFormat.COMPACT);
    }
}
