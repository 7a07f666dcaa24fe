/*
 * Steps the active task forward or back one waypoint, with the direction chosen by typeSetting.
 * isActive asks the active task's target whether the chosen direction is currently allowed.
 * getInteractivity returns INTER_NONE when it is not. invalidateAll swaps the label between the
 * action shortcut and the disabled text only when that answer changes from the one stored in
 * wasActive. onUpdate fires the matching flight event. typeSetting and longClickSetting are
 * assigned in createDefaultSettings, so that must run before any other method reads them.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.InteractionMode;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;
import app.widget.draw.ColorKind;
import app.widget.draw.TextFitState;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.ContactSetting;
import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.events.FlightEventType;

public class WButtonNavig extends BaseWidget implements WidgetUpdateListener {

	public CheckBoxSetting longClickSetting;
	public ContactSetting typeSetting;

	/**
	 * Last active state that invalidateAll acted on; it starts false to match the disabled label
	 * set in the constructor.
	 */
	public boolean wasActive;

	public final TextFitState buttonPaint = new TextFitState();

	/**
	 * Indexed by the ordinal of the selected WaypointAction, so the entries must follow the enum's
	 * constant order.
	 */
	public final static int[] waypointLabelIds = {
			R.string.wButtonActionNextWptShortcut, R.string.wButtonActionPrevWptShortcut
	};

	public final String[] labels = new String[1];

	public WButtonNavig(Context c) {
		super(c, 4, 4);
		// Starting with the disabled text keeps the label consistent with wasActive being false,
		// so invalidateAll only rewrites it once the target becomes active.
		labels[0] = getResources().getString(R.string.wButtonActionWptDisabled);
	}

	public final boolean isActive() {
		boolean active = false;
		TaskNavigation target = TaskManager.active.target;
		// With no target the button is inactive whatever action is selected.
		if (target != null) {
			Object action = typeSetting.name2;
			// name2 is compared by identity with the enum constants; each direction needs its own
			// permission flag on the target.
			if (((action == WaypointAction.ACTION_NEXT_WAYPOINT) && (target.taskCanAdvance))
				|| ((action == WaypointAction.ACTION_PREV_WAYPOINT) && (target.taskCanRevert))) {
				active = true;
			}
		}
		return active;
	}

	@Override
	public final void onUpdate() {
		MenuItem2 activeItem = TaskManager.active;
		MainActivity.launched();
		// A null name2 would make this switch throw a NullPointerException.
		switch ((WaypointAction) typeSetting.name2) {
			case ACTION_NEXT_WAYPOINT -> {
				// The next-waypoint event fires only when the active item reports it is
				// selectable.
				if (activeItem.isSelectable())
					DebugFlags.fire(FlightEventType.NEXT_WAYPOINT, false);
			}
			case ACTION_PREV_WAYPOINT -> {
				// The previous-waypoint event fires only when the active item reports it is
				// hidden.
				if (activeItem.isHidden())
					DebugFlags.fire(FlightEventType.PREV_WAYPOINT, false);
			}
		}
	}

	@Override
	public final ArrayList createDefaultSettings() {
		ArrayList r = buildSettings(true, true, 50);
		r.add(null);
		r.add((longClickSetting = new CheckBoxSetting(R.string.widgetSettingsButtonLongClick, 0, "longClick", true)));
		r.add((typeSetting = new ContactSetting("type", R.string.widgetSettingsButtonType, 0, new int[]{
				R.string.prefKeyBindingsNextWaypoint, R.string.prefKeyBindingsPrevWaypoint},
				WaypointAction.ACTION_NEXT_WAYPOINT)));
		typeSetting.listener = this;
		return r;
	}

	@Override
	public InteractionMode getInteractivity() {
		return (isActive()) ? ((longClickSetting.checked) ? InteractionMode.INTER_CLICK_LONG : InteractionMode.INTER_CLICK_SHORT) : InteractionMode.INTER_NONE;
	}

	@Override
	public final void invalidateAll() {
		// Work happens only on a transition. For example, with wasActive false and a target that
		// can advance while "next" is selected, the label becomes the next-waypoint shortcut, a
		// redraw is requested, and wasActive becomes true.
		if (isActive() != wasActive) {
			if (isActive()) {
				labels[0] = getResources().getString(waypointLabelIds[((WaypointAction) typeSetting.name2).ordinal()]);
			} else {
				labels[0] = getResources().getString(R.string.wButtonActionWptDisabled);
			}
			invalidate();
			wasActive = isActive();
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		style.drawTextLines(
				canvas, 0, 0, getWidth(), getHeight(), buttonPaint, 0, ColorKind.NORMAL, labels);
	}

	@Override
	public final void onFinish() {
		// Requests a redraw so the current label is painted.
		invalidate();
	}
}
