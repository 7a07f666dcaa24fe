/*
 * Shows the altitude gained in the current thermal as a signed integer, taken from the climb
 * tracker. The value is hidden while the gain is zero or negative.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import app.widget.draw.ColorKind;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.info.ThermalSource;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

/** Altitude gained in the current thermal (green while climbing), nothing outside a thermal. */
public final class WThermalAltGain extends ValueWidget {
    public WThermalAltGain(Context context) {
        super(context, R.string.wThermalAltGainTitle);
    }

    @Override
    public ColoredValue getValue() {
        ThermalSource thermal = info.climbTracker;
        double gain;
        double climb;
        // Both fields are copied under the tracker's monitor in one block, so formatting runs
        // without holding the lock.
        synchronized (thermal) {
            gain = thermal.gain;
            climb = thermal.climb;
        }
        // A gain of zero or less stands for being outside a thermal.
        if (gain <= 0) {
            return null;
        }
        return new ColoredValue(UnitFormatter2.signedIntegerFormat.format(gain, 0, true), climb > 0 ? ColorKind.GREEN : ColorKind.NORMAL);
    }
}
