/*
 * Shows a changed integer value in a text view and saves it to AppConfig; the mode chosen at
 * construction decides both the format and the setting that is written.
 */
package org.sollerel.BelraRo.config;

import android.widget.TextView;

import org.sollerel.BelraRo.config.frags.Formats;
import org.sollerel.BelraRo.ui.IntValueListener;

public final class IntValueTextListener implements IntValueListener {
    public final int mode;

    public final TextView textView;

    public final void onValueChanged(int value) {
        int mode = this.mode;
        TextView textView = this.textView;
        switch (mode) {
            case 0: {
                final int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                // Mode 0 formats with Formats.pointsFormatter, passing false, and stores
                // airspaceUnitValue.
                textView.setText(Formats.pointsFormatter.format(value, false));
                AppConfig.airspaceUnitValue.setValue(value);
                break;
            }
            case 1: {
                final int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                // In mode 1, a value of 30 shows as "30 s" and is stored as airspaceSeconds;
                // String.format uses the default locale.
                textView.setText(String.format("%d s", Integer.valueOf(value)));
                AppConfig.airspaceSeconds.setValue(value);
                break;
            }
            // Any other mode shows metres, so 150 shows as "150 m" and is stored as
            // airspaceMeters.
            default: {
                final int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                textView.setText(String.format("%d m", Integer.valueOf(value)));
                AppConfig.airspaceMeters.setValue(value);
                break;
            }
        }
    }

    public IntValueTextListener(TextView textView, int mode)
    {
        this.mode = mode;
        this.textView = textView;
    }
}
