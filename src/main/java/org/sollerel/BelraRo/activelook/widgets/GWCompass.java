package org.sollerel.BelraRo.activelook.widgets;

import java.util.Collections;
import java.util.List;

import app.widget.settings.NavigationTarget;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;

import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.activelook.GlassDevice;
import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.activelook.glasslib.GWColor;
import org.sollerel.BelraRo.activelook.glasslib.GWLine;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.widget.w.WCompass;

/**
 * Compass of the glasses, track up: a ring with the track mark on top (CompassTicks), a line to
 * the bearing of the navigation target and an arrow where the wind blows to. It is drawn again
 * only when one of the three directions changed (by whole degrees) or the area was cleared.
 */
public final class GWCompass implements GlassDevice {
    public final Lazy info = LazyKt.lazy(() -> TrackService.fixProcessor);
    public LastNavDirection last;

    public final FixProcessor getInfo() {
        return (FixProcessor) info.getValue();
    }

    @Override
    public List getGSettings() {
        return Collections.emptyList();
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void setCallback(Canvas2 canvas) {
        FixProcessor fp = getInfo();
        // Without a fix there is no heading, and the ring is then drawn with 0 degrees on top.
        double heading = fp.getCurrentFix() != null ? fp.getHeading() : Double.NaN;
        // Headings are rounded to whole degrees so that small jitter does not trigger a redraw.
        int top = Double.isNaN(heading) ? 0 : (int) Math.round(heading);
        Pair<Double, Double> leg = WCompass.navigationBearing(NavigationTarget.OPTIMIZED);
        Integer course = leg == null ? null : (int) Math.round(leg.getFirst());
        PressureInfo wind = fp.windEstimator.getWind();
        // The arrow points where the wind blows to, so 180 is added to the direction. The result
        // can exceed 360, for example 270 + 180 = 450. At zero speed no arrow is drawn.
        Integer windTo = wind != null && wind.speed > 0 ? (int) Math.round(wind.direction + 180) : null;
        LastNavDirection now = new LastNavDirection(top, course, windTo);
        // The drawing is skipped only for an incremental frame. A cleared canvas is always
        // redrawn.
        if (canvas.incremental && now.equals(last)) {
            return;
        }
        last = now;

        int cx = canvas.width / 2;
        int cy = canvas.height / 2;
        // Two pixels are kept free at the edge. For example, a 100 x 80 area gives r = 38.
        int r = Math.min(canvas.width, canvas.height) / 2 - 2;
        canvas.add(new CompassTicks(this, cx, cy, r));
        if (course != null) {
            // the bearing to the target: a line from the centre to the ring
            ProjectionRotator rot = new ProjectionRotator(cx, cy, course - top);
            // The angle is relative to the track on top. The tip stops 2 pixels inside the ring.
            Pair tip = rot.rotateInt(cx, cy - r + 2);
            canvas.commands.add(new GWColor((byte) 15));
            canvas.commands.add(new GWLine(cx, cy, (Integer) tip.getFirst(), (Integer) tip.getSecond()));
        }
        if (windTo != null) {
            // the wind arrow through the centre, its head where the wind blows to
            ProjectionRotator rot = new ProjectionRotator(cx, cy, windTo - top);
            int len = r * 2 / 3;
            Pair head = rot.rotateInt(cx, cy - len);
            Pair tail = rot.rotateInt(cx, cy + len);
            // The barbs are set len / 3 to each side and len / 3 back from the head, then rotated
            // with the shaft. For r = 38, len is 25 and the barbs sit 8 pixels out and 8 back.
            Pair left = rot.rotateInt(cx - len / 3, cy - len + len / 3);
            Pair right = rot.rotateInt(cx + len / 3, cy - len + len / 3);
            canvas.commands.add(new GWColor((byte) 10));
            canvas.commands.add(new GWLine((Integer) tail.getFirst(), (Integer) tail.getSecond(), (Integer) head.getFirst(), (Integer) head.getSecond()));
            canvas.commands.add(new GWLine((Integer) left.getFirst(), (Integer) left.getSecond(), (Integer) head.getFirst(), (Integer) head.getSecond()));
            canvas.commands.add(new GWLine((Integer) right.getFirst(), (Integer) right.getSecond(), (Integer) head.getFirst(), (Integer) head.getSecond()));
        }
    }
}
