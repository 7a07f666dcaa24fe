package org.sollerel.BelraRo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;

import app.widget.draw.GaugeRenderer;
import app.widget.settings.MapZoomWidget;
import app.widget.settings.SeekBarSetting;

import geodesy.BoundingBox;
import geodesy.ChartView;
import geodesy.LonLat;
import geodesy.PlanarPoint;

import org.oscim.android.MapView;
import org.oscim.core.MapPosition;
import org.oscim.core.Tile;
import org.oscim.layers.tile.bitmap.BitmapTileLayer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.map.Map;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.oscim.tiling.source.mapfile.MultiMapFileTileSource;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.TrackPointLog;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.helper.DrawState;
import org.sollerel.BelraRo.widget.helper.FixedUrlTileSource;

/**
 * Base of the moving-map widgets. The map is drawn by VTM from the map files of the settings
 * (AppConfig.mapFiles) or, when a tile server is set (AppConfig.mapTileServerUrl, a server on this
 * machine), from its bitmap tiles; without either only the overlays are drawn. On top the subclass
 * draws its overlay (drawTrack) and the pilot marker is drawn (drawMarkers), in the projection of
 * {@link #chartView}: centred on the pilot (or, without a fix, on what setAutoZoomWithoutLocation
 * chooses), north up, at the zoom of the setting or of the auto zoom.
 */
public abstract class MapWidget extends BaseWidget {
    /** Id of the long-press dialog (see {@link MapCenterDialogFragment}). */
    public static final int DIALOG_ID = 1;
    /** How long the dialog opened by a long press stays open, ms. */
    public static final long DIALOG_TIMEOUT_MS = 30000L;
    /**
     * Zoom indexes: each step scales by sqrt(2), so two steps double the scale (see setZoom and
     * onDraw).
     */
    public static final int MIN_ZOOM = 10;
    public static final int MAX_ZOOM = ChartView.MAX_ZOOM_INDEX;
    public static final int DEFAULT_ZOOM = 28;
    /** A pan is forgotten (the map follows the pilot again) after this long without touching it, ms. */
    public static final long PAN_TIMEOUT_MS = 15000L;

    /** A level set by a setting and read while drawing. */
    public static final class Level {
        public int value;

        public Level(int value) {
            this.value = value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /** Whether something may act at all. */
    public static final class Switch {
        private boolean enabled;

        public Switch(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** Whether the auto zoom may act at all (control), and whether the pilot took over the zoom by hand. */
    public static final class AutoZoomControl {
        public final Switch control;
        public boolean manual;

        public AutoZoomControl(boolean enabled) {
            this.control = new Switch(enabled);
        }

        public void setManual(boolean manual) {
            this.manual = manual;
        }
    }

    /** Line thickness of the map's drawings, in percent; onChange runs when it changes. */
    public static final class MapSettings extends SeekBarSetting {
        public Runnable onChange;

        public MapSettings() {
            super(50, 300, 100, "_stroke");
            // onChange may be set after construction; while it is null, changes are ignored.
            listener = item -> {
                if (onChange != null) {
                    onChange.run();
                }
            };
        }

        public float getStrokeScale() {
            // 100 percent gives 1; 150 gives 1.5 times the base width.
            return value / 100f;
        }

        @Override
        public String formatValue(Activity activity, int value) {
            return activity.getString(R.string.widgetSettingsMapLineThickness, value);
        }
    }

    public final ChartView chartView = new ChartView();
    public final MapViewState viewState = new MapViewState();
    public final DrawState drawState = new DrawState();
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;

    public int zoom = DEFAULT_ZOOM;
    public boolean autoZoom;
    public long lastZoomTime = -1L;
    public boolean longPressEnabled = true;

    public MapZoomWidget zoomSetting;
    public SeekBarSetting seekSetting;
    public MapPilotSettingItem edgeDistanceSetting;
    public MapPilotSettingItem arrowSizeSetting;
    public MapSettings mapSettings;
    public final Level edgeDistanceSlider = new Level(0);
    public final Level arrowSizeSlider = new Level(100);
    public final AutoZoomControl autoZoomControl = new AutoZoomControl(true);

    /** Pan of the map away from the pilot, in planar units, and when it was last moved. */
    public double panX, panY;
    public long lastScrollTime;

    public final Paint trackPaint = new Paint();
    public final Paint markerPaint = new Paint();
    public final Path markerPath = new Path();

    /** The VTM map under the drawings, or null when there is no map data. */
    public MapView mapView;
    private final MapPosition mapPosition = new MapPosition();

    public MapWidget(Context context) {
        super(context, 20, 20);
        gestureDetector = new GestureDetector(context, new MapGestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new MapScaleListener(this));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setAntiAlias(true);
        // A ViewGroup skips onDraw unless this is cleared, and then no track or marker would be
        // drawn.
        setWillNotDraw(false);
    }

    @Override
    public ArrayList createDefaultSettings() {
        return createMapSettings(true);
    }

    /** The settings of a map: the common ones, zoom (with auto zoom when allowed), pilot position, arrow size, line thickness. */
    public final ArrayList createMapSettings(boolean autoZoomAllowed) {
        ArrayList settings = createSettings(false);
        zoomSetting = new MapZoomWidget("_zoom", MIN_ZOOM, MAX_ZOOM, DEFAULT_ZOOM, true, autoZoomAllowed, R.string.widgetSettingsMapAutoZoom);
        zoomSetting.listener = new MapWidgetUpdater(this, 0);
        settings.add(zoomSetting);
        edgeDistanceSetting = new MapPilotSettingItem(this, "_pilot_edge", 0, 45, 0, 0);
        edgeDistanceSetting.listener = new MapWidgetUpdater(this, 2);
        // The same object as edgeDistanceSetting.
        seekSetting = edgeDistanceSetting;
        settings.add(edgeDistanceSetting);
        arrowSizeSetting = new MapPilotSettingItem(this, "_arrow_size", 50, 200, 100, 1);
        arrowSizeSetting.listener = new MapWidgetUpdater(this, 3);
        settings.add(arrowSizeSetting);
        mapSettings = new MapSettings();
        settings.add(mapSettings);
        return settings;
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        zoom = zoomSetting.zoom;
        autoZoom = zoomSetting.auto && zoomSetting.autoAllowed;
        // (the settings are made in the super constructor, before this widget's fields are)
        autoZoomControl.control.setEnabled(zoomSetting.autoAllowed);
        // manual is the inverse of autoZoom, so an auto zoom loaded from the settings is not taken
        // as a hand override.
        autoZoomControl.setManual(!autoZoom);
        edgeDistanceSlider.setValue(edgeDistanceSetting.value);
        arrowSizeSlider.setValue(arrowSizeSetting.value);
    }

    @Override
    public InteractionMode getInteractivity() {
        return InteractionMode.INTER_TOUCHABLE;
    }

    @Override
    public int onTouch(MotionEvent event) {
        // The scale detector sees every event. During a pinch the gesture detector gets none, so a
        // pinch is not also read as a drag or long press.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return 1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Made once and kept across stop and start. If it could not be made, the next start tries
        // again.
        if (mapView == null) {
            mapView = createMapView();
            if (mapView != null) {
                // Index 0 puts it before any other child.
                addView(mapView, 0);
            }
        } else {
            mapView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onRemove() {
        if (mapView != null) {
            removeView(mapView);
            mapView.onDestroy();
            // Nulled so a later onStart builds a new view.
            mapView = null;
        }
    }

    /** The VTM view for the map data found (map files first, else the tile server), or null. */
    public MapView createMapView() {
        ArrayList<String> files = mapFiles();
        String tileUrl = (String) AppConfig.mapTileServerUrl.getValue();
        // Without map files or a tile URL only the overlays are drawn.
        if (files.isEmpty() && (tileUrl == null || tileUrl.isEmpty())) {
            return null;
        }
        try {
            MapView view = new org.sollerel.BelraRo.widget.w.MapTouchView(getContext());
            Map map = view.map();
            if (!files.isEmpty()) {
                MultiMapFileTileSource source = new MultiMapFileTileSource();
                for (String f : files) {
                    MapFileTileSource fileSource = new MapFileTileSource();
                    // A file VTM cannot open is skipped.
                    if (fileSource.setMapFile(f)) {
                        source.add(fileSource);
                    }
                }
                VectorTileLayer base = map.setBaseMap(source);
                map.setTheme(mapTheme().load(getContext()));
                map.layers().add(new LabelLayer(map, base));
            } else {
                // Map files win over the tile server when both are set.
                map.layers().add(new BitmapTileLayer(map, new FixedUrlTileSource(tileUrl)));
            }
            return view;
        } catch (Throwable t) {
            Logger.logErrorWithException("MapWidget: no VTM map", t);
            return null;
        }
    }

    /** The map files of the settings (AppConfig.mapFiles) that are there. */
    public ArrayList<String> mapFiles() {
        ArrayList<String> files = new ArrayList<>();
        String[] configured = (String[]) AppConfig.mapFiles.getValue();
        if (configured != null) {
            for (String f : configured) {
                if (new File(f).isFile()) {
                    files.add(f);
                }
                // a directory in the setting: all of its maps are used (ui.MapDownloadMgr)
                File[] inDir = new File(f).listFiles((dir, name) -> name.toLowerCase(java.util.Locale.ROOT).endsWith(".map"));
                if (inDir != null) {
                    for (File m : inDir) {
                        files.add(m.getPath());
                    }
                }
            }
        }
        return files;
    }

    /** The theme of the map: the one chosen in the maps settings (AppConfig.vtmTheme), else the style's. */
    public org.sollerel.BelraRo.theme.MapThemeSource mapTheme() {
        String chosen = (String) AppConfig.vtmTheme.getValue();
        if (chosen != null && !chosen.isEmpty()) {
            return new org.sollerel.BelraRo.theme.MapThemeSource(chosen);
        }
        // Falls back to style.unitSystem when the style has one, else to the VTM default theme.
        return style != null && style.unitSystem != null ? style.unitSystem
                : new org.sollerel.BelraRo.theme.MapThemeSource(org.oscim.theme.VtmThemes.DEFAULT);
    }

    /** Moves the map by a drag of the given pixels. */
    public final void scrollBy(float distanceX, float distanceY, long time) {
        double scale = chartView.zoomFactor;
        // A factor of 0 or less ignores the drag instead of dividing by it.
        if (scale <= 0) {
            return;
        }
        // Pixels divided by the factor: 100 px at factor 2 pans 50 planar units.
        panX += distanceX / scale;
        panY += distanceY / scale;
        lastScrollTime = time;
        invalidate();
    }

    /** Sets the zoom by hand (the auto zoom stops); the focus point, when given, stays where it is on screen. */
    public final void setZoom(int newZoom, PlanarPoint focus) {
        // Clamped to MIN_ZOOM..MAX_ZOOM before any use.
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        if (focus != null && newZoom != zoom) {
            PlanarPoint c = chartView.getCenter();
            // Keeps the focus still on screen. Zooming in two steps gives f = 1 - 0.5 = 0.5,
            // moving the centre half way to the focus. Zooming out two steps gives f = -1.
            double f = 1.0 - Math.pow(Math.sqrt(2.0), zoom - newZoom);
            panX += (focus.x - c.x) * f;
            panY += (focus.y - c.y) * f;
            // Counts as a pan, so the pan timeout applies to it too.
            lastScrollTime = System.currentTimeMillis();
        }
        zoom = newZoom;
        autoZoom = false;
        // With autoZoom false and manual true, onDraw uses zoom until onLoaded sets them again.
        autoZoomControl.setManual(true);
        lastZoomTime = System.currentTimeMillis();
        if (zoomSetting != null) {
            zoomSetting.zoom = newZoom;
        }
    }

    /** Widens the view for the auto zoom with a known position; the bounds hold the pilot's position. */
    public void setAutoZoom(MapViewState state) {
    }

    /** Chooses the view without a position (e.g. the whole task); the bounds are empty at first. */
    public void setAutoZoomWithoutLocation(MapViewState state) {
    }

    /** Takes the theme's colours for the overlays. */
    public void applyStyle(GaugeRenderer style) {
        trackPaint.setColor(style.colorAccent);
        markerPaint.setColor(style.colorAccent);
    }

    @Override
    public void setStyle(GaugeRenderer s) {
        super.setStyle(s);
        applyStyle(s);
    }

    /** The overlay of the map: by default the track flown. */
    public void drawTrack(Canvas canvas, GaugeRenderer style, ChartView projection, DrawState state) {
        TrackPointLog log = info.trackPointLog;
        float stroke = mapSettings == null ? 1f : mapSettings.getStrokeScale();
        // For example, strokeUnit 4 at 150 percent gives 4 * 0.4 * 1.5 = 2.4.
        trackPaint.setStrokeWidth(style.strokeUnit * 0.4f * stroke);
        // markerPath is shared: the track path must be drawn before drawMarkers resets it.
        Path path = markerPath;
        path.reset();
        boolean first = true;
        // Iterates under the log's lock; writers locking the same object wait meanwhile.
        synchronized (log) {
            for (TrackPointLog.Point p : log.points) {
                PlanarPoint pp = p.coord.toPlanar();
                float x = projection.projectX(pp);
                float y = projection.projectY(pp);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        canvas.drawPath(path, trackPaint);
        drawMarkers(canvas, projection);
    }

    /** The pilot: an arrow in the direction of flight at the current position. */
    public final void drawMarkers(Canvas canvas, ChartView projection) {
        SensorsLocation fix = info.getCurrentFix();
        if (fix == null) {
            return;
        }
        float x = projection.projectX(fix.geoZone);
        float y = projection.projectY(fix.geoZone);
        // For example, strokeUnit 4 at slider 100 gives a size of 10.
        float size = style.strokeUnit * 2.5f * arrowSizeSlider.value / 100f;
        // Heading less the view's rotation. Screen y grows downward, hence y minus cos: angle 0
        // points up.
        double a = Math.toRadians(fix.getHeading() - projection.rotation);
        markerPath.reset();
        // The tip lies one size ahead. The back corners are at plus and minus 2.5 radians (about
        // 143 degrees), and the notch is 0.4 size behind the position.
        markerPath.moveTo(x + (float) Math.sin(a) * size, y - (float) Math.cos(a) * size);
        markerPath.lineTo(x + (float) Math.sin(a + 2.5) * size, y - (float) Math.cos(a + 2.5) * size);
        markerPath.lineTo(x + (float) Math.sin(a + Math.PI) * size * 0.4f, y - (float) Math.cos(a + Math.PI) * size * 0.4f);
        markerPath.lineTo(x + (float) Math.sin(a - 2.5) * size, y - (float) Math.cos(a - 2.5) * size);
        markerPath.close();
        canvas.drawPath(markerPath, markerPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Not laid out yet, so there is nothing to project onto.
        if (w <= 0 || h <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // lastScrollTime 0 means no pan is in effect.
        if (lastScrollTime != 0 && now - lastScrollTime > PAN_TIMEOUT_MS) {
            panX = panY = 0;
            lastScrollTime = 0;
        }
        SensorsLocation fix = info.getCurrentFix();
        MapViewState state = viewState;
        // A fresh box each frame, so the auto zoom hooks start from the fix alone or from an empty
        // box.
        state.bounds = new BoundingBox();
        state.zoomLevel = zoom;
        state.scale = 1.0f;
        if (fix != null) {
            state.bounds.setFromPoint(fix.geoZone);
            // The auto zoom acts only with a fix and while the zoom is not set by hand.
            if (autoZoom && !autoZoomControl.manual) {
                setAutoZoom(state);
            }
        } else {
            setAutoZoomWithoutLocation(state);
        }
        BoundingBox b = state.bounds;
        // The pan shifts the box; it does not change the zoom.
        b.minX += panX;
        b.maxX += panX;
        b.minY += panY;
        b.maxY += panY;
        int zoomIndex = autoZoom && !autoZoomControl.manual ? state.zoomLevel : zoom;
        // A scale below 1 is raised to 1.
        chartView.updateView(b, Math.max(1.0, state.scale), zoomIndex, w, h, 0.0, false);
        if (mapView != null) {
            LonLat c = chartView.getCenter().toLonLat();
            mapPosition.setPosition(c.lat, c.lon);
            // The same sqrt(2) per step as setZoom, relative to VTM tiles: zoom 20 with 256-pixel
            // tiles gives 2^10 = 1024.
            mapPosition.setScale(Math.pow(Math.sqrt(2.0), chartView.zoomIndex) * 256.0 / Tile.SIZE);
            mapView.map().setMapPosition(mapPosition);
        }
        // The map position is set before the overlays, so both use the same view.
        drawState.reset(canvas);
        drawTrack(canvas, style, chartView, drawState);
    }

    @Override
    public void invalidateAll() {
        invalidate();
    }

    /** A long press on the map: the dialog with what lies there (waypoints, airspaces, navigate here...). */
    public static void handleLongPress(MapWidget widget, LonLat center, BoundingBox area) {
        // Needs a FragmentActivity for its fragment manager; otherwise the press is ignored.
        if (!(widget.getContext() instanceof FragmentActivity)) {
            return;
        }
        Bundle args = new Bundle();
        args.putDouble("lon", center.lon);
        args.putDouble("lat", center.lat);
        args.putInt("zoom", widget.chartView.zoomIndex);
        // The area's corners in planar units, min then max.
        args.putDouble("X1", area.minX);
        args.putDouble("Y1", area.minY);
        args.putDouble("X2", area.maxX);
        args.putDouble("Y2", area.maxY);
        MapCenterDialogFragment dialog = new MapCenterDialogFragment();
        dialog.setArguments(args);
        dialog.show(((FragmentActivity) widget.getContext()).getSupportFragmentManager(), "mapCenter" + DIALOG_ID);
        // Both the flag and the detector are switched off, so one press opens one dialog.
        widget.longPressEnabled = false;
        widget.gestureDetector.setIsLongpressEnabled(false);
    }
}
