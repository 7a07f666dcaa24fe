/*
 * Shows the estimated wind speed in the configured speed unit and colors it by strength, with an
 * optional manual suffix.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import app.widget.draw.ColorKind;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public class WWindSpeed extends ValueWidget {

	public WWindSpeed(Context context) {
		super(context, R.string.wWindSpeedTitle);
	}

    @Override
    public ColoredValue getValue() {
        double estimate = info.windEstimator.getWind().speed;
        // Red is checked first: with a limit of 12, a speed of 10 is orange and 13 is red; if the
        // limit is below 8, red is reached first.
        ColorKind color = estimate > AppConfig.windSpeedLimit() ? ColorKind.RED
                : (estimate > 8.0D ? ColorKind.ORANGE : ColorKind.NORMAL);
        FormattedValue formatted = UnitFormatter2.speedFormatter.format(estimate);
        if ((Boolean) AppConfig.manualSuffixSetting.get()) {
            // Appends the suffix straight after the formatted text, so "12" becomes "12MAN".
            formatted.text = formatted.text + "MAN";
        }

        return new ColoredValue(formatted, color);
	}
}
