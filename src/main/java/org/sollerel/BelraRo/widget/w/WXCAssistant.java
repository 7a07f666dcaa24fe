/*
 * Extends the moving map with layers drawn in a fixed order: airspaces when enabled, then the base
 * track, the navigation overlay and the glide target. createDefaultSettings builds the navigation
 * renderer and the settings. onStart creates the airspace and glide renderers once and rebinds
 * their settings on each start, and applyStyle themes them. The two auto-zoom callbacks frame the
 * view around the next waypoint, or around the last fix when there is no target.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import app.widget.draw.GaugeRenderer;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.TimeIntervalSetting;

import geodesy.ChartView;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.widget.MapViewState;
import org.sollerel.BelraRo.widget.MapWidget;
import org.sollerel.BelraRo.widget.helper.AirspacePathCache;
import org.sollerel.BelraRo.widget.helper.AirspaceRenderer;
import org.sollerel.BelraRo.widget.helper.DrawState;
import org.sollerel.BelraRo.widget.helper.GlideTargetRenderer;
import org.sollerel.BelraRo.widget.helper.NavigationWidgetRenderer;

/**
 * The cross-country assistant: the moving map with the airspaces, the track flown, the navigation
 * target (line, labels, wind and thermals around the pilot) and, when enabled, the glide target
 * (where the current glide reaches the ground).
 */
public final class WXCAssistant extends MapWidget {
    /** Margin of the airspace path cache beyond the view, mm. */
    public static final int AIRSPACE_CACHE_MARGIN_MM = 5;

    /** Made with the settings, in the super constructor (a field initializer would come after it). */
    public NavigationWidgetRenderer navigation;
    /**
     * This stays null until the first onStart, which is why applyStyle and drawTrack check it.
     */
    public AirspaceRenderer airspaces;
    public GlideTargetRenderer glideTarget;
    /**
     * Created lazily in drawTrack and replaced whenever the widget size changes.
     */
    public AirspacePathCache pathCache;

    public CheckBoxSetting airspacesSetting;
    public CheckBoxSetting glideTargetSetting;
    public TimeIntervalSetting glideAverageSetting;

    public WXCAssistant(Context context) {
        super(context);
    }

    @Override
    public ArrayList createDefaultSettings() {
        ArrayList settings = createMapSettings(true);
        // Restyles the widget when a map setting changes. The check skips the restyle while no
        // style has been applied yet.
        mapSettings.onChange = () -> {
            if (style != null) {
                applyStyle(style);
            }
        };
        // The navigation renderer is created here, and its settings follow the map settings in the
        // list.
        navigation = new NavigationWidgetRenderer();
        navigation.addSettings(settings);
        settings.add(airspacesSetting = new CheckBoxSetting(R.string.widgetSettingsMapShowAirspaces, 0, "airspaces", true));
        settings.add(glideTargetSetting = new CheckBoxSetting(R.string.widgetSettingsMapGlideTarget, 0, "glide_target", false));
        settings.add(glideAverageSetting = new TimeIntervalSetting("glide_avg", R.string.widgetSettingsAvgInterval, 20000));
        return settings;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The two renderers are created together, so one null check covers both.
        if (airspaces == null) {
            airspaces = new AirspaceRenderer(info);
            glideTarget = new GlideTargetRenderer(info);
        }
        // These are bound on every start, not only the first, so the renderer uses the setting
        // objects the widget currently holds.
        glideTarget.settings = glideTargetSetting;
        glideTarget.turnpoint = glideAverageSetting;
        // Preferences are reloaded on each start so that changes made while the widget was stopped
        // take effect.
        airspaces.loadPreferences();
    }

    @Override
    public void applyStyle(GaugeRenderer style) {
        super.applyStyle(style);
        // The stroke scale falls back to 1 while the map settings do not exist yet.
        float stroke = mapSettings == null ? 1f : mapSettings.getStrokeScale();
        navigation.applyTheme(style, 1f, stroke);
        // applyStyle can run before the first onStart, when the airspace renderer is still null.
        if (airspaces != null) {
            airspaces.applyTheme(style, 1f, stroke);
        }
    }

    /** With a position: the pilot and the navigation target both in view. */
    @Override
    public void setAutoZoom(MapViewState state) {
        // The bounds already hold the pilot; the next waypoint is added and the scale is set to
        // 1.2. Without a target, the bounds are left as they are.
        MenuItem2 active = TaskManager.active;
        TaskNavigation target = active == null ? null : active.target;
        if (target != null && target.nextWaypoint != null) {
            state.bounds.extend(target.nextWaypoint.coord.toPlanar());
            state.scale = 1.2f;
        }
    }

    /** Without a position: the navigation target, else the last fix known. */
    @Override
    public void setAutoZoomWithoutLocation(MapViewState state) {
        MenuItem2 active = TaskManager.active;
        TaskNavigation target = active == null ? null : active.target;
        if (target != null && target.nextWaypoint != null) {
            // The bounds are set to the single point of the next waypoint rather than extended.
            state.bounds.setFromPoint(target.nextWaypoint.coord.toPlanar());
        } else {
            SensorsLocation last = info.getLastFix();
            if (last != null) {
                state.bounds.setFromPoint(last.geoZone);
            }
        }
    }

    @Override
    public void drawTrack(Canvas canvas, GaugeRenderer style, ChartView projection, DrawState state) {
        int w = getWidth();
        int h = getHeight();
        if (airspacesSetting.checked && airspaces != null) {
            // A size change makes the cached paths' full rectangle stale, so a new cache is built.
            if (pathCache == null || pathCache.fullRect.width() != w || pathCache.fullRect.height() != h) {
                pathCache = new AirspacePathCache(w, h, AIRSPACE_CACHE_MARGIN_MM);
            }
            // The current system time and the full int range for the last two limits are passed
            // along.
            airspaces.draw(canvas, style, System.currentTimeMillis(), state, projection, false, Integer.MIN_VALUE, Integer.MAX_VALUE, pathCache);
        }
        // Airspaces are drawn first so that the track, the navigation overlay and the glide target
        // paint over them.
        super.drawTrack(canvas, style, projection, state);
        navigation.drawOverlay(canvas, style, state, w, h, projection, info);
        SensorsLocation fix = info.getCurrentFix();
        // The glide target needs a current fix, and its renderer exists only after the first
        // onStart.
        if (fix != null && glideTarget != null) {
            glideTarget.drawTarget(canvas, style, projection, fix);
        }
    }
}
