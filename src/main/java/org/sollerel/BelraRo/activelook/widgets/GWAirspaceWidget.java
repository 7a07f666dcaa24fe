package org.sollerel.BelraRo.activelook.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.widget.settings.PostponedFloorLimitSetting;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.activelook.GlassDevice;
import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.info.AirspaceHeightWarning;
import org.sollerel.BelraRo.info.AirspaceResult;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.widget.w.AirspaceDistanceSetting;
import org.sollerel.BelraRo.widget.w.AirspaceProximityText;
import org.sollerel.BelraRo.widget.w.DrawType;

/**
 * Airspace proximity on the glasses, as the screen widget WAirspaceProximity shows it: the airspace
 * warned about, else the one the pilot is in and the nearest one above/below or beside. Each gets
 * a band of three lines: its name (DrawNamedLabel), the height to its limit and the distance to its
 * boundary (Vertical/HorizontalAirspaceText, the arrow drawn from the glasses' symbol font). A
 * line is shown on colour 2 when the pilot is inside that limit.
 */
public final class GWAirspaceWidget implements GlassDevice {
    /** The symbol-font characters of the arrows the distance texts start with. */
    public final Map<String, String> prefixSymbols = new HashMap<>();
    /**
     * Resolved on first use, so TrackService.fixProcessor is read at the first draw, not at
     * construction.
     */
    public final Lazy info = LazyKt.lazy(() -> TrackService.fixProcessor);
    public final AirspaceDistanceSetting maxDistanceSetting = new AirspaceDistanceSetting("maxDistance", R.string.wAirspaceProximityMaxDistance, 5000);
    public final PostponedFloorLimitSetting postponedFloorSetting = new PostponedFloorLimitSetting();
    public final AirspaceDistanceSetting postponedDisplayDistanceSetting = new AirspaceDistanceSetting("postponedDisplayDistance", R.string.wAirspaceProximityPostponeDisplayDistance, 1000);
    public final List settings = CollectionsKt.listOf(maxDistanceSetting, postponedFloorSetting, postponedDisplayDistanceSetting);

    public GWAirspaceWidget() {
        // Keys are the arrows the proximity texts use; values are the symbol-font characters drawn
        // instead.
        prefixSymbols.put("↑", "A");
        prefixSymbols.put("↓", "B");
        prefixSymbols.put("←", "C");
        prefixSymbols.put("→", "D");
    }

    public final FixProcessor getInfo() {
        return (FixProcessor) info.getValue();
    }

    @Override
    public List getGSettings() {
        return settings;
    }

    @Override
    public boolean isConnected() {
        // Always reports not connected.
        return false;
    }

    @Override
    public void setCallback(Canvas2 canvas) {
        AirspaceResult result = getInfo().getAirspaces(maxDistanceSetting.value, postponedFloorSetting.value, postponedDisplayDistanceSetting.value);
        List<DrawType> types = new ArrayList<>();
        List<AirspaceHeightWarning> airspaces = new ArrayList<>();
        // A warning takes the whole area alone; the other bands are used only when there are no
        // warnings.
        if (!result.warnings.isEmpty()) {
            types.add(DrawType.GREEN);
            airspaces.add(result.warnings.get(0));
        } else {
            if (!result.surrounding.isEmpty()) {
                types.add(DrawType.INSIDE);
                airspaces.add(result.surrounding.get(0));
            }
            // getOrNull gives null for an empty list, so either neighbour may be missing.
            AirspaceHeightWarning vertical = CollectionsKt.getOrNull(result.others, 0);
            AirspaceHeightWarning horizontal = CollectionsKt.getOrNull(result.nearby, 0);
            // one more band: the nearer of the airspaces above/below and beside
            AirspaceHeightWarning next = vertical == null ? horizontal
                    : horizontal == null || Math.abs(vertical.distance) <= Math.abs(horizontal.distance) ? vertical : horizontal;
            // next was chosen by absolute distance, ties going to the airspace above/below; it is
            // null only when both lists are empty.
            if (next != null) {
                types.add(next == vertical ? DrawType.VERTICAL : DrawType.HORIZONTAL);
                airspaces.add(next);
            }
        }
        // Nothing to draw: no elements are added, so the area keeps its previous drawing.
        if (airspaces.isEmpty()) {
            return;
        }
        // One band per airspace, three lines each, e.g. height 90 with two bands gives bands of 45
        // and lines of 15; leftover rows stay unused.
        int bandHeight = canvas.height / airspaces.size();
        int lineHeight = bandHeight / 3;
        for (int i = 0; i < airspaces.size(); i++) {
            DrawType type = types.get(i);
            AirspaceHeightWarning w = airspaces.get(i);
            // Inside and warned airspaces mark both lines.
            boolean both = type == DrawType.INSIDE || type == DrawType.GREEN;
            boolean warnVert = both || type == DrawType.VERTICAL;
            // An airspace beside marks its distance line only when its position is 2.
            boolean warnHoriz = both || (type == DrawType.HORIZONTAL && w.position == 2);
            int y = i * bandHeight;
            canvas.addElement(0, y, canvas.width, lineHeight,
                    new DrawNamedLabel(canvas, w.airspace.getShortName(), warnVert, warnHoriz, type));
            canvas.addElement(0, y + lineHeight, canvas.width, lineHeight,
                    new VerticalAirspaceText(canvas, AirspaceProximityText.vertical(w, false), this, warnVert));
            canvas.addElement(0, y + 2 * lineHeight, canvas.width, lineHeight,
                    new HorizontalAirspaceText(canvas, AirspaceProximityText.horizontal(w), this, warnHoriz));
        }
    }
}
