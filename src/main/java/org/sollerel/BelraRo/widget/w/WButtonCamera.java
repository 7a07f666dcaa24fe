/*
 * Opens the system still-image camera when the button is activated, and shows a short "Cannot
 * launch camera" message if starting it throws. The settings list adds a long-click checkbox to
 * the base settings. That checkbox is the only input to getInteractivity, so createDefaultSettings
 * must have run before interactivity is queried. Drawing paints one label over the base widget
 * drawing.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.util.DrawableUtils;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.InteractionMode;
import app.widget.draw.ColorKind;
import app.widget.draw.TextFitState;
import app.widget.settings.CheckBoxSetting;

public class WButtonCamera extends BaseWidget {

	/**
	 * Resolved from resources during field initialization, so the label is fixed for the life of
	 * the widget.
	 */
	public final String[] labels = new String[]{
			getResources().getString(R.string.wButtonActionCameraShortcut)
	};

	public final TextFitState buttonPaint = new TextFitState();

	public CheckBoxSetting longClickSetting;

	public WButtonCamera(Context c) {
		super(c, 4, 4);
	}

	@Override
	public final void onUpdate() {
		try {
			MainActivity.launched();
			Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
			getContext().startActivity(intent);
		} catch (Exception e) {
			DrawableUtils.showMessage(getContext(), "Cannot launch camera", false);
		}
	}

	@Override
	public final ArrayList createDefaultSettings() {
		ArrayList r = buildSettings(true, true, 50);
		r.add(longClickSetting = new CheckBoxSetting(R.string.widgetSettingsButtonLongClick, 0, "longClick", true));
		return r;
	}

	@Override
	public final void invalidateAll() {

	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		style.drawTextLines(
				canvas, 0, 0, getWidth(), getHeight(), buttonPaint, 0, ColorKind.NORMAL, labels);
	}

	@Override
	public InteractionMode getInteractivity() {
		// Reads the checkbox that createDefaultSettings assigns; the field is null before that
		// call.
		return (longClickSetting.checked) ? InteractionMode.INTER_CLICK_LONG : InteractionMode.INTER_CLICK_SHORT;
	}
}
