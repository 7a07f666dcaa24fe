/*
 * Shows vertical speed as a coloured text value, averaged over a configurable window, and adds
 * that window as a unit suffix. The widget registers itself as the listener of the averaging
 * setting, so onChanged, like onLoaded, refreshes the suffix whenever the interval changes.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.ArrayList;

import app.widget.draw.ColorKind;
import app.widget.settings.TimeIntervalSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;
import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;
import org.sollerel.BelraRo.util.UnitFormatter2;

public class WVerticalSpeed extends ValueWidget implements WidgetUpdateListener {
	
    public TimeIntervalSetting averageSetting;
    
	@Override
	public final ArrayList createDefaultSettings() {
		ArrayList dl = super.createDefaultSettings();
		averageSetting = new TimeIntervalSetting("avg", R.string.widgetSettingsAvgInterval, 2 * 1000);
		dl.add(averageSetting);
		averageSetting.listener = this;
		return dl;
	}
	
	@Override
	public final boolean isConnected() {
		// Windows of 1000 ms or less count as connected.
		return averageSetting.value <= 1 * 1000;
	}
	
	public final void updateUnitLabel() {
		int t = averageSetting.value;
		// Whole seconds drop the decimal: 2000 ms gives "/ 2s", 1500 ms gives "/ 1.5s", and 500 ms
		// gives "/ 0.5s".
		if (t >= 1000 && t % 1000 == 0)
			setSuffix(String.format("/ %.0fs", t / 1000.0));
		else
			setSuffix(String.format("/ %.1fs", t / 1000.0));
	}
	
	@Override
	public final void onLoaded() {
		updateUnitLabel();
	}
	
	@Override
	public final void onChanged(WidgetItem sitem) {
		updateUnitLabel();
	}
	
	@Override
	public ColoredValue getValue() {
		final double v = info.fixFilter.verticalSpeed(averageSetting.value);
		// A NaN speed returns null instead of a value.
		if (Double.isNaN(v))
			return null;
		ColorKind color;
		// Zero and climbing show green, sinking by 1 or more shows red, and anything in between
		// shows the normal colour.
		if (v >= 0)
			color = ColorKind.GREEN;
		else if (v <= -1) 
			color = ColorKind.RED;
		else
			color = ColorKind.NORMAL;
		return new ColoredValue(UnitFormatter2.formatterB.formatVerticalSpeed(v), color);
	}

	public WVerticalSpeed(Context context) {
		super(context, R.string.wVerticalSpeedTitle);
	}

}
