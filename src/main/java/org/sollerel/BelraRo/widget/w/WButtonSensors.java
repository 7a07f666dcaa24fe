/*
 * Switches the source of one sensor, GPS or barometer as chosen by typeSetting, by writing
 * AppConfig flags. onDraw reads those flags on every draw to pick the status text, under an
 * optional centered title. invalidateAll does nothing, so the display is refreshed only by the
 * invalidate calls in onUpdate and onFinish.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.EnumSet;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.InteractionMode;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;
import app.widget.draw.ColorKind;
import app.widget.draw.TextFitState;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.ContactSetting;

public class WButtonSensors extends BaseWidget implements WidgetUpdateListener {

	public CheckBoxSetting showTitleSetting;
	public CheckBoxSetting longClickSetting;
	public ContactSetting typeSetting;

	/**
	 * Indexed by the AltitudeSourceAction ordinal: GPS, then barometer.
	 */
	public final int[] sensorLabelIds = new int[]{
			R.string.widgetSettingsButtonSensGpsTitle,
			R.string.widgetSettingsButtonSensBaroTitle,
	};

	public final TextFitState buttonPaint = new TextFitState();

	public final String[] labels = new String[1];

	public WButtonSensors(Context c) {
		super(c, 4, 4);
	}

	@Override
	public final void onUpdate() {
		MainActivity.launched();
		switch ((AltitudeSourceAction) typeSetting.name2) {
			case ACTION_GPS_SOURCE -> {
				// External GPS is turned off when it is on; it is turned on only if at least one
				// external device is configured, and otherwise nothing changes.
				if ((Boolean) AppConfig.externalGps.getValue())
					AppConfig.externalGps.setValue(false);
				else if (!((EnumSet) AppConfig.externalDevices.getValue()).isEmpty())
					AppConfig.externalGps.setValue(true);
			}
			case ACTION_BARO_SOURCE -> {
				TrackService service = TrackService.getInstance();
				// External to internal requires the device to have a barometer.
				if ((Boolean) AppConfig.externalBaro.getValue() && service.hasBarometer()) {
					AppConfig.internalBaro.setValue(true);
					AppConfig.externalBaro.setValue(false);
					invalidate();
					// Returning here stops the next check from seeing internal now true and
					// switching straight back to external when devices exist.
					return;
				}
				// Internal to external requires at least one external device; if neither source is
				// on, no flag changes.
				if ((Boolean) AppConfig.internalBaro.getValue() && !((EnumSet) AppConfig.externalDevices.getValue()).isEmpty()) {
					AppConfig.externalBaro.setValue(true);
					AppConfig.internalBaro.setValue(false);
				}
			}
		}
		invalidate();
	}

	@Override
	public final ArrayList createDefaultSettings() {
		ArrayList r = buildSettings(true, true, 50);
		r.add(null);
		r.add((showTitleSetting = new CheckBoxSetting(R.string.widgetSettingsShowTitle, 0, "showTitle", true)));
		r.add((longClickSetting = new CheckBoxSetting(R.string.widgetSettingsButtonLongClick, 0, "longClick", false)));
		r.add((typeSetting = new ContactSetting("type", R.string.widgetSettingsButtonType, 0, new int[]{
				R.string.widgetSettingsButtonSensGps, R.string.widgetSettingsButtonSensBaro},
				AltitudeSourceAction.ACTION_GPS_SOURCE)));
		typeSetting.listener = this;
		return r;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Resources res = getResources();
		String title = res.getString(sensorLabelIds[((AltitudeSourceAction) typeSetting.name2).ordinal()]);
		int label = switch ((AltitudeSourceAction) (typeSetting.name2)) {
			case ACTION_GPS_SOURCE -> ((Boolean) AppConfig.externalGps.getValue()) ?
					R.string.wButtonSensorsGpsExternal : R.string.wButtonSensorsGpsInternal;
			// Internal takes precedence when both flags are true; "none" is shown only when
			// neither is set.
			case ACTION_BARO_SOURCE -> ((Boolean) AppConfig.internalBaro.getValue()) ? R.string.wButtonSensorsBaroInternal : ((Boolean) AppConfig.externalBaro.getValue()) ? R.string.wButtonSensorsBaroExternal : R.string.wButtonSensorsBaroNone;
		};
		int y0 = 0;
		// When a title is drawn, y0 moves the status text below it.
		if (showTitleSetting.checked) {
			style.drawCenteredLabel(canvas, getWidth(), title);
			y0 = style.getLabelHeight();
		}
		String l = getResources().getString(label);
		// The shared label array is refilled on every draw, so it always reflects the current
		// config.
		labels[0] = l;
		style.drawTextLines(
				canvas, 0, y0, getWidth(), getHeight(), buttonPaint, 0, ColorKind.NORMAL, labels);
	}

	@Override
	public final void invalidateAll() {

	}

	@Override
	public InteractionMode getInteractivity() {
		return (longClickSetting.checked) ? InteractionMode.INTER_CLICK_LONG : InteractionMode.INTER_CLICK_SHORT;
	}

	@Override
	public final void onFinish() {
		// Redraws so the current sensor state is shown.
		invalidate();
	}
}
