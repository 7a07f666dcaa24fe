/*
 * Posts a ZoomMessageEvent on EventBus's default bus when clicked: true for zoom in, false for
 * zoom out, as selected by typeSetting. onFinish sets the label from zoomLabelIds, and onChanged
 * calls it and then redraws, so a type change shows at once. Drawing is suppressed while the main
 * screen is in the WIDGET state. invalidateAll stores that state in zoomedIn and redraws only when
 * it flips.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.ui.ZoomMessageEvent;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.InteractionMode;
import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;
import org.greenrobot.eventbus.EventBus;
import app.widget.draw.ColorKind;
import app.widget.draw.TextFitState;
import app.widget.settings.ContactSetting;

public class WButtonZoom extends BaseWidget implements WidgetUpdateListener {

	public ContactSetting typeSetting;
	/**
	 * Holds whether the main screen was in the WIDGET state at the last invalidateAll, not a zoom
	 * level.
	 */
	public boolean zoomedIn = false;

	public final TextFitState buttonPaint = new TextFitState();

	/**
	 * Indexed by the ZoomAction ordinal: in, then out.
	 */
	public final static int[] zoomLabelIds = {
			R.string.wButtonZoomInShortcut, R.string.wButtonZoomOutShortcut
	};

	/**
	 * labels[0] stays null until onFinish runs.
	 */
	public final String[] labels = new String[1];

	public WButtonZoom(Context c) {
		super(c, 4, 4);
	}

	@Override
	public final void onUpdate() {
		MainActivity.launched();
		switch ((ZoomAction) typeSetting.name2) {
			case ACTION_ZOOM_IN -> EventBus.getDefault().post(new ZoomMessageEvent(true));
			case ACTION_ZOOM_OUT -> EventBus.getDefault().post(new ZoomMessageEvent(false));
		}
	}

	@Override
	public final void onChanged(WidgetItem item) {
		// The label must be rebuilt from the new type before the redraw is requested.
		onFinish();
		invalidate();
	}

	@Override
	public final ArrayList createDefaultSettings() {
		ArrayList r = buildSettings(true, true, 50);
		r.add(null);
		r.add((typeSetting = new ContactSetting("type", R.string.widgetSettingsButtonType, 0, new int[]{
				R.string.wButtonZoomIn, R.string.wButtonZoomOut},
				ZoomAction.ACTION_ZOOM_IN)));
		typeSetting.listener = this;
		return r;
	}

	@Override
	public final void invalidateAll() {
		MainActivity activity = MainActivity.instance;
		// A missing activity or main screen counts as not in widget mode, so the button is drawn.
		boolean widgetModeInteraction = activity != null && activity.mainScreen != null && activity.mainScreen.getState() == org.sollerel.BelraRo.ui.InteractionMode.WIDGET;
		// Example: entering widget mode turns false into true, and the redraw makes the button
		// disappear; leaving it again redraws it.
		if (zoomedIn != widgetModeInteraction) {
			invalidate();
			zoomedIn = widgetModeInteraction;
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		MainActivity activity = MainActivity.instance;
		boolean inWidgetMode = activity != null && activity.mainScreen != null && activity.mainScreen.getState() == org.sollerel.BelraRo.ui.InteractionMode.WIDGET;
		if (inWidgetMode) {
			// the button is not drawn while the screen is in widget mode
			return;
		}
		super.onDraw(canvas);
		style.drawTextLines(
				canvas, 0, 0, getWidth(), getHeight(), buttonPaint, 0, ColorKind.NORMAL, labels);
	}

	@Override
	public InteractionMode getInteractivity() {
		return InteractionMode.INTER_CLICK_SHORT;
	}

	@Override
	public final void onFinish() {
		// A null name2 would throw here, since ordinal is called on it.
		String l = getResources().getString(zoomLabelIds[((ZoomAction) typeSetting.name2).ordinal()]);
		labels[0] = l;
	}
}
