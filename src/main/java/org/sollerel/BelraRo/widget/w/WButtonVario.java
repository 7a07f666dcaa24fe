/*
 * Toggles the vario sound flag in AppConfig. Turning it on needs an enabled barometer source,
 * internal or external; turning it off is always allowed. Otherwise a toast explains that there is
 * no sensor. onDraw reads the flag on every draw and shows an "on" or "muted" label below an
 * optional title. onFinish requests a redraw.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.widget.Toast;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.InteractionMode;
import app.widget.draw.ColorKind;
import app.widget.draw.TextFitState;
import app.widget.settings.CheckBoxSetting;

public class WButtonVario extends BaseWidget {

	public CheckBoxSetting showTitleSetting;
	public CheckBoxSetting longClickSetting;

	public final TextFitState buttonPaint = new TextFitState();

	public final String[] labels = new String[1];

	public WButtonVario(Context c) {
		super(c, 4, 4);
	}

	@Override
	public final void onUpdate() {
		boolean baroSensor = (Boolean) AppConfig.internalBaro.getValue() || (Boolean) AppConfig.externalBaro.getValue();
		boolean varioOn = (Boolean) AppConfig.varioSound.getValue();
		// Example: no barometer and sound on, so sound is turned off; no barometer and sound off,
		// so only the toast is shown and the flag is unchanged.
		if (baroSensor || varioOn) {
			MainActivity.launched();
			AppConfig.varioSound.setValue(!varioOn);
		} else {
			Toast.makeText(getContext(), R.string.widgetSettingsButtonSensVarioNoSensor, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final ArrayList createDefaultSettings() {
		ArrayList r = buildSettings(true, true, 50);
		r.add(null);
		r.add((showTitleSetting = new CheckBoxSetting(R.string.widgetSettingsShowTitle, 0, "showTitle", true)));
		r.add((longClickSetting = new CheckBoxSetting(R.string.widgetSettingsButtonLongClick, 0, "longClick", false)));
		return r;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Resources res = getResources();
		String title = res.getString(R.string.widgetSettingsButtonSensVarioTitle);
		int y0 = 0;
		if (showTitleSetting.checked) {
			style.drawCenteredLabel(canvas, getWidth(), title);
			// When the title is shown, the state text starts below it.
			y0 = style.getLabelHeight();
		}
		int sensorStateLabel = ((Boolean) AppConfig.varioSound.getValue())  ? R.string.wButtonVarioOn : R.string.wButtonVarioMuted;
		String l = getResources().getString(sensorStateLabel);
		labels[0] = l;
		// buttonPaint is reset on every draw before the label, which switches between two strings,
		// is laid out again.
		buttonPaint.reset();
		style.drawTextLines(
				canvas, 0, y0, getWidth(), getHeight(), buttonPaint, 0, ColorKind.NORMAL, labels);
	}

	@Override
	public final void invalidateAll() {

	}

	@Override
	public InteractionMode getInteractivity() {
			// Long or short click depends on the checkbox that createDefaultSettings assigns.
			return (longClickSetting.checked) ? InteractionMode.INTER_CLICK_LONG : InteractionMode.INTER_CLICK_SHORT;
	}

	@Override
	public final void onFinish() {
		invalidate();
	}
}
