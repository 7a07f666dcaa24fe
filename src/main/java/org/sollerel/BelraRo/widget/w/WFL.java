/*
 * Shows flight level. The pressure from info is converted to a standard-atmosphere altitude by
 * QnhManager.standardAltitude and formatted in the flightLevel unit at the precision picked by the
 * decimals setting. createDefaultSettings must run before getValue, since getValue reads
 * decimalsSetting.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.ArrayList;

import org.sollerel.BelraRo.util.UnitFormatter;
import app.widget.settings.DecimalSpinnerSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.info.QnhManager;
import org.sollerel.BelraRo.util.StepFormatter;
import org.sollerel.BelraRo.util.UnitPreference;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public class WFL extends ValueWidget {
    /**
     * The three shared formatters differ only in rounding step and pattern: 1 with "0", 0.1 with
     * "0.0", and 0.01 with "0.00".
     */
    public static final StepFormatter formatInt = new StepFormatter(UnitPreference.flightLevel, 1.0, "0");
    public static final StepFormatter formatOneDecimal = new StepFormatter(UnitPreference.flightLevel, 0.1, "0.0");
    public static final StepFormatter formatTwoDecimals = new StepFormatter(UnitPreference.flightLevel, 0.01, "0.00");
    public DecimalSpinnerSetting decimalsSetting;

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList ss = super.createDefaultSettings();
        // Labels pair by position with the stored values "0", "0.0" and "0.00", which getValue
        // matches as strings.
        decimalsSetting = new DecimalSpinnerSetting(new int[]{ R.string.wFLDecimals0, R.string.wFLDecimals1, R.string.wFLDecimals2 },
                new String[]{ "0", "0.0", "0.00" });
        ss.add(decimalsSetting);
        return ss;
    }

    @Override
    public ColoredValue getValue() {
        org.sollerel.BelraRo.util.ValueFormatter f;
        switch (decimalsSetting.getValue()) {
            case "0":
                f = formatInt;
                break;
            case "0.0":
                f = formatOneDecimal;
                break;
            case "0.00":
                f = formatTwoDecimals;
                break;
            // Any other stored value falls back to whole numbers.
            default:
                f = formatInt;
        }
        Double pressurePa = info.getPressurePa();
        // Without a pressure reading, getValue returns null instead of a ColoredValue.
        return pressurePa != null
                ? new ColoredValue(f.format(QnhManager.standardAltitude(pressurePa)))
                : null;
    }

    public WFL(Context c) {
        super(c, R.string.wFLTitle);
    }
}
