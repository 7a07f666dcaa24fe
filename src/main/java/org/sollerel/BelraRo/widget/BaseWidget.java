/*
 * Provides the base for dashboard widgets that sit on a page grid. Each widget keeps a rectangle
 * in grid cells and turns it into pixels through a ScreenMetrics for measuring and layout. It then
 * draws an optional translucent background and a border after its children. Its settings list is
 * built while the object is constructed, and load() and buildJson() read and write that rectangle
 * and those settings as JSON. Every move or load passes through clampToViewport, which keeps the
 * rectangle inside the grid.
 */
package org.sollerel.BelraRo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.w.WVTM;

import app.widget.draw.GaugeRenderer;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.DecimalSpinnerSetting;
import app.widget.settings.SeekBarWithLabelSetting;

public abstract class BaseWidget extends ViewGroup implements WidgetUpdateListener {

	/**
	 * Filled by a field initializer, so createDefaultSettings() and getResources() run before the
	 * constructor body and before any subclass field initializers. It also assigns borderSetting,
	 * backgroundSetting and themeSetting as a side effect.
	 */
	public final ArrayList<Widget> settings = createDefaultSettings();
	public FixProcessor info;
	public GaugeRenderer style;
	/** The same theme as {@link #style} (the name some widgets use for it). */
	public GaugeRenderer theme;
	public ScreenMetrics viewport;
	
	public SeekBarWithLabelSetting backgroundSetting;
	public DecimalSpinnerSetting themeSetting;
	public CheckBoxSetting borderSetting;

	// rectangle defining widget position in viewport coordinate
	public int gridLeft, gridTop, gridRight, gridBottom;

	public final int preferredGridWidth;
	public final int preferredGridHeight;

	public BaseWidget(Context context, int preferredGridWidth, int preferredGridHeight) {
		super(context);
		this.preferredGridWidth = preferredGridWidth;
		this.preferredGridHeight = preferredGridHeight;
	}

	/**
	 * The lifecycle and input hooks down to onKeyDown are empty or fixed defaults here; subclasses
	 * override the ones they need.
	 */
	public void onStart() {
	}

	public void onStop() {
	}

	public void onRecycle() {
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	public void onAttach() {
	}

	public void onUpdate() {
	}

	public void onPrepare() {
	}

	public void onRefresh() {
	}

	/** The page is shown again: counterpart of {@link #onPrepare()}. */
	public void onInit() {
	}

	/** The widget was deleted from its page in the page editor: release what {@link #onStart()} took. */
	public void onRemove() {
	}

	public int onTouch(MotionEvent event) {
		return 1;
	}

	public boolean onKeyDown(int keycode) {
		return false;
	}

	private int getPreferredGridWidth() {
		return preferredGridWidth;
	}

	private int getPreferredGridHeight() {
		return preferredGridHeight;
	}

	public void setStyle(GaugeRenderer s) {
		style = s;
		theme = s;
	}

	/**
	 * Any change to a setting triggers a redraw of this widget only, not its children.
	 */
	public void onChanged(WidgetItem s) {
		invalidate();
	}

	public boolean isVtmWidget() {
		return (this instanceof WVTM);
	}

	/**
	 * Builds a new list on each call from the live settings, skipping null entries and those
	 * reporting isResizable(). Every other entry is cast to WidgetItem, so only these entries are
	 * loaded by applyJson and saved by buildJson.
	 */
	public ArrayList<WidgetItem> getWidgetSettings() {
		final ArrayList<WidgetItem> items = new ArrayList<WidgetItem>();
		for (final Widget w : settings) {
			if (w != null) {
				if (w.isResizable()) {
					continue;
				}
				items.add((WidgetItem) w);
			}
		}
		return items;
	}

	public boolean isFixedSize() {
		return false;
	}

	public ArrayList<Widget> createDefaultSettings() {
		return createSettings(true);
	}

	public final ArrayList<Widget> createSettings(boolean boolDefault) {
		// Default background transparency is 100, so drawBackground draws nothing until the user
		// lowers it.
		return buildSettings(false, boolDefault, 100);
	}

	public InteractionMode getInteractivity() {
		return InteractionMode.INTER_NONE;
	}

	public int getLongButtonHelp() {
		return R.string.wButtonLongHelp;
	}

	public final void applyTheme(GaugeRenderer defaultStyle) {
		// An empty theme value is the "system" entry that buildSettings puts first in the spinner,
		// so it selects the caller's default style. Any other value is resolved from the current
		// style, the viewport and the chosen theme.
		if (themeSetting == null || "".equals(themeSetting.value)) {
			setStyle(defaultStyle);
		} else {
			setStyle(AppConfig.getStyleForTheme(style, viewport, themeSetting.value));
		}
	}

	/**
	 * Returns the live list itself, so changes by the caller affect this widget.
	 */
	public final ArrayList<Widget> getSettings() {
		return settings;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// onDraw runs after the children are drawn, so the background and border are painted on
		// top of them.
		super.dispatchDraw(canvas);
		onDraw(canvas);
	}

	/**
	 * The border checkbox is always added, the background seek bar only when _bgAllow is true, and
	 * the theme spinner always last. _fixedSize goes only to the border checkbox.
	 */
	public final ArrayList<Widget> buildSettings(boolean _fixedSize, boolean _bgAllow, int _defBg) {
		final ArrayList<Widget> m = new ArrayList<Widget>();
		m.add(borderSetting = new CheckBoxSetting(R.string.widgetSettingsDrawBorder, 0, "_border", _fixedSize));
		if (_bgAllow) {
			m.add(backgroundSetting = new SeekBarWithLabelSetting("_bg", R.string.widgetSettingsBackgroundTransparency2, false, 20, _defBg));
		}

		// theme choices, prefixed with the system default entry
		String[] prefThemeValues = getResources().getStringArray(R.array.prefThemeValues);
		String[] prefThemeNames = getResources().getStringArray(R.array.prefTheme);
		String[] entryValues = new String[prefThemeValues.length + 1];
		// Index 0 pairs the empty value with the wsThemeSystem name; the resource arrays follow,
		// shifted by one so values and names stay aligned.
		entryValues[0] = "";
		System.arraycopy(prefThemeValues, 0, entryValues, 1, prefThemeValues.length);

		String defaultName = getResources().getString(R.string.wsThemeSystem);
		String[] entryNames = new String[prefThemeNames.length + 1];
		entryNames[0] = defaultName;
		System.arraycopy(prefThemeNames, 0, entryNames, 1, prefThemeNames.length);
		themeSetting = new DecimalSpinnerSetting("_theme", R.string.wsThemeDisplayTheme, entryNames, entryValues, "");
		m.add(themeSetting);

		return m;
	}


	/** *************************************************************************
	 * services
	 * ************************************************************************* */
	public int getBackgroundAlpha() {
		if (backgroundSetting == null)
			return 0;
		// Converts transparency percent to a 0–255 alpha, for example 20 → 255 * 80 / 100 = 204.
		// Without a background setting the alpha is 0.
		return 255 * (100 - backgroundSetting.getValue()) / 100;
	}

	public int getBackgroundTransparecy() {
		if (backgroundSetting == null)
			return 100;
		return backgroundSetting.getValue();
	}

	public void setBackgroundTransparency(int value) {
		if (backgroundSetting == null)
			return;
		backgroundSetting.value = value;
	}

	/** *************************************************************************
	 * metrics functions
	 * ************************************************************************* */

	public final void centerGrid() {
		final int w = getPreferredGridWidth();
		final int h = getPreferredGridHeight();
		// Integer division rounds the margin down, for example a grid 21 wide and a widget 6 wide
		// gives left 7, right 13. The clamp then handles a widget larger than the grid.
		this.gridLeft = (viewport.gridWidth - w) / 2;
		this.gridTop = (viewport.gridHeight - h) / 2;
		this.gridRight = gridLeft + w;
		this.gridBottom = gridTop + h;
		clampToViewport(this.viewport);
	}

	/**
	 * Shifts the rectangle back inside the grid while keeping its size when it fits. For example,
	 * with width 10, left 7 and right 13 become 4 and 10. A rectangle wider than the grid ends up
	 * 0..width, and an empty or inverted one is stretched to the full width. The vertical axis is
	 * handled the same way.
	 */
	public final void clampToViewport(ScreenMetrics viewport) {
		if (gridLeft < 0) {
			gridRight -= gridLeft;
			gridLeft = 0;
		}
		if (gridRight > viewport.gridWidth) {
			gridLeft -= (gridRight - viewport.gridWidth);
			gridRight = viewport.gridWidth;
		}
		if (gridLeft < 0)
			gridLeft = 0;
		if (gridRight - gridLeft <= 0) {
			gridLeft = 0;
			gridRight = viewport.gridWidth;
		}

		if (gridTop < 0) {
			gridBottom -= gridTop;
			gridTop = 0;
		}
		if (gridBottom > viewport.gridHeight) {
			gridTop -= (gridBottom - viewport.gridHeight);
			gridBottom = viewport.gridHeight;
		}
		if (gridTop < 0)
			gridTop = 0;
		if (gridBottom - gridTop <= 0) {
			gridTop = 0;
			gridBottom = viewport.gridHeight;
		}
	}

	public final void moveBy(int screenX, int screenY, ScreenMetrics viewport) {
		// The offset is the pointer's distance from the view's current pixel centre, converted to
		// cells. For example, left 100, right 300, screenX 260 and scaleX 2 give 30. This only
		// changes the grid fields; applyGrid or a layout pass must follow to move the view.
		final int x = Math.round((screenX - (getLeft() + getRight()) / 2) / viewport.scaleX);
		final int y = Math.round((screenY - (getTop() + getBottom()) / 2) / viewport.scaleY);
		gridLeft += x;
		gridTop += y;
		gridRight += x;
		gridBottom += y;
		clampToViewport(this.viewport);
	}

	/** *************************************************************************
	 * layout and draw
	 * ************************************************************************* */

	@Override
	public void onDraw(Canvas canvas) {
		drawBackground(canvas);
		if (borderSetting != null && borderSetting.checked) {
			final Paint b = style.outlinePaint;
			// Stroke width 0 draws a one-pixel hairline whatever the canvas scale.
			b.setStrokeWidth(0);
			b.setColor(style.colorTertiary);

			// at the top or left edge the border starts outside the view
			float l = (getLeft() == 0) ? -1 : 0.5f;
			// Otherwise 0.5 puts the hairline on the centre of the first pixel row or column.
			float t = (getTop() == 0) ? -1 : 0.5f;
			float r = getWidth() - 1;
			float bt = getHeight() - 1;

			canvas.drawRect(l, t, r, bt, b);
		}
	}

	// propagate dimensions to children
	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// Every child is given the widget's full size, at its own origin.
			child.layout(0, 0, right - left, bottom - top);
		}
		updateLayout();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the difference of the scaled edges, the same values applyGrid passes to
		// layout(), so the measured and laid-out sizes agree. The parent's measure specs are
		// ignored.
		final int w = viewport.toScaledX(gridRight) - viewport.toScaledX(gridLeft);
		final int h = viewport.toScaledY(gridBottom) - viewport.toScaledY(gridTop);
		final int wMS = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		final int hMS = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		setMeasuredDimension(wMS, hMS);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.measure(wMS, hMS);
		}
	}

	/** Moves the widget so that its top-left corner is at the pixel (x, y), keeping its size. */
	public final void moveTo(int x, int y, ScreenMetrics viewport) {
		final int w = gridRight - gridLeft;
		final int h = gridBottom - gridTop;
		// Pixels are converted with the cell size and rounded, for example x 130 with cellWidth 40
		// gives column 3. The old width and height in cells are then kept.
		gridLeft = Math.round(x / viewport.cellWidth);
		gridTop = Math.round(y / viewport.cellHeight);
		gridRight = gridLeft + w;
		gridBottom = gridTop + h;
		updateBounds(viewport);
	}

	/** Clamps the grid rectangle (after it was set) to the page and lays the widget out again. */
	public final void updateBounds(ScreenMetrics viewport) {
		clampToViewport(viewport);
		applyGrid();
	}

	public void applyGrid() {
		// Places the view at the pixel edges of the current grid rectangle within its parent.
		layout(viewport.toScaledX(gridLeft), viewport.toScaledY(gridTop), viewport.toScaledX(gridRight), viewport.toScaledY(gridBottom));
	}

	public void invalidateAll() {
		invalidate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).invalidate();
		}
	}

	public void updateLayout() {
	}

	public void drawBackground(Canvas canvas) {
		// Skipped at transparency 100, which includes the default. Value 0 fills with colorPrimary
		// at alpha 255.
		if (backgroundSetting != null && backgroundSetting.getValue() < 100) {
			Paint p = style.solidPaint;
			p.setColor(style.colorPrimary);
			p.setAlpha(255 * (100 - backgroundSetting.getValue()) / 100);
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, p);
		}
	}

	public void onLoaded() {
	}

	/**
	 * Returns null for an unknown class, a failed construction or any Throwable while reading, so
	 * callers must handle null. A successful widget has already had updateLayout, onLoaded and
	 * onFinish run, in that order.
	 */
	public static BaseWidget load(JsonElement je, FixProcessor info, ScreenMetrics viewport, Context context) {
		try {
			final JsonObject o = (JsonObject) je;
			String className = o.get("CLASS").getAsString();
			// A stored class name with this spelling is read as WTakeoffDistance.
			if (className.equals("org.sollerel.BelraRo.widget.w.WTakeoffDistnace"))
				className = "org.sollerel.BelraRo.widget.w.WTakeoffDistance";
			final WidgetType e = WidgetType.findByClassName(className);
			if (e == null) {
				Logger.logError("Widget.load(): invalid type=" + className);
				return null;
			}
			final BaseWidget newWidget = e.createWidget(info, viewport, context);
			if (newWidget == null) {
				Logger.logVerbose("Widget.load(): cannot make newInstance(): type=" + className);
				return null;
			}
			newWidget.applyJson(o, viewport);
			newWidget.updateLayout();
			newWidget.onLoaded();
			newWidget.onFinish();

			return newWidget;
		} catch (Throwable t) {
			Logger.logErrorWithException("WidgetPage.load()", t);
			return null;
		}
	}


	public void applyJson(JsonObject o, ScreenMetrics viewport) {
		final String className = o.get("CLASS").getAsString();

		// Coordinates are stored in ten-thousandths of the grid and rounded to the nearest cell.
		// For example, X1 2500 on a 20-column grid gives (50000 + 5000) / 10000 = 5.
		gridLeft = (o.get("X1").getAsInt() * viewport.gridWidth + 5000) / 10000;
		gridTop = (o.get("Y1").getAsInt() * viewport.gridHeight + 5000) / 10000;
		gridRight = (o.get("X2").getAsInt() * viewport.gridWidth + 5000) / 10000;
		gridBottom = (o.get("Y2").getAsInt() * viewport.gridHeight + 5000) / 10000;
		clampToViewport(viewport);

		for (final Map.Entry<String, JsonElement> e : o.entrySet()) {
			String key = e.getKey();
			if (key.equals("CLASS") || key.equals("UUID") || key.equals("X1") || key.equals("Y1") || key.equals("X2") || key.equals("Y2")) {
				continue;
			}
			WidgetItem widgetToReceive = null;
			// Keys are matched to settings by exact name. A key with no match is logged and
			// skipped, so one stale key does not stop the rest from loading.
			for (WidgetItem entry : getWidgetSettings()) {
				if (entry.name.equals(key)) {
					widgetToReceive = entry;
					break;
				}
			}
			if (widgetToReceive != null) {
				widgetToReceive.loadSettings(e.getValue());
			} else {
				Logger.logError("Widget.load(): Cannot find settings " + key + " for class " + className);
			}
		}
	}

	public void onFinish() {
	}

	public JsonObject toJson() {
		final JsonObject o = buildJson(viewport, gridLeft, gridTop, gridRight, gridBottom);
		return o;
	}

	public final JsonObject buildJson(ScreenMetrics viewport, int gridLeft, int gridTop, int gridRight, int gridBottom) {
		final JsonObject o = new JsonObject();
		o.addProperty("CLASS", this.getClass().getName());

		// This is the inverse of applyJson with round-half-up, for example gridLeft 5 on 20
		// columns gives (50000 + 10) / 20 = 2500, and loading gives back 5. gridWidth and
		// gridHeight must be non-zero here.
		o.addProperty("X1", (gridLeft * 10000 + viewport.gridWidth / 2) / viewport.gridWidth);
		o.addProperty("Y1", (gridTop * 10000 + viewport.gridHeight / 2) / viewport.gridHeight);
		o.addProperty("X2", (gridRight * 10000 + viewport.gridWidth / 2) / viewport.gridWidth);
		o.addProperty("Y2", (gridBottom * 10000 + viewport.gridHeight / 2) / viewport.gridHeight);
		for (final WidgetItem e : getWidgetSettings()) {
			final JsonElement im = e.saveSettings();
			// Settings that return null from saveSettings are left out of the JSON. On load they
			// are then simply not found among the keys.
			if (im != null)
				o.add(e.name, im);
		}

		return o;
	}

}
