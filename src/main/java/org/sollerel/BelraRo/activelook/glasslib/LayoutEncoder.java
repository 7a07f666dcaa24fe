/*
 * Walks a layout's item list in order and adds one sub-command per item to the LayoutParameters.
 * Every coordinate goes through mx/my, which mirror it inside the area. Images and gauges are
 * registered through the ImageTable and GaugeTable while encoding, so their ids exist before they
 * are written in. Items of any other class are skipped.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import com.activelook.activelooksdk.types.LayoutParameters;

import java.util.List;

/**
 * Turns the drawing items of a glass layout into the sub-commands of the layout that is saved on
 * the glasses. The glasses count coordinates from the opposite corner, so every point is mirrored
 * inside the layout's area; images and gauges are stored first and referred to by their ids.
 */
public final class LayoutEncoder {
    private LayoutEncoder() {
    }

    /**
     * Mirrors x inside the area: with width 100, x = 0 gives 99 and x = 99 gives 0.
     */
    private static short mx(int x, int width) {
        return (short) (width - 1 - x);
    }

    private static short my(int y, int height) {
        return (short) (height - 1 - y);
    }

    /**
     * Items are emitted in list order. This keeps a colour or font item ahead of the shapes and
     * texts that Layout added after it.
     */
    public static void encode(LayoutParameters params, List commands, int width, int height, ImageTable images,
            GaugeTable gauges) {
        for (Object command : commands) {
            if (command instanceof LayoutColor) {
                params.addSubCommandColor(((LayoutColor) command).color);
            } else if (command instanceof LayoutFont) {
                params.addSubCommandFont(((LayoutFont) command).fontId);
            } else if (command instanceof LayoutPoint) {
                LayoutPoint p = (LayoutPoint) command;
                params.addSubCommandPoint(mx(p.x, width), my(p.y, height));
            } else if (command instanceof LayoutLine) {
                LayoutLine l = (LayoutLine) command;
                params.addSubCommandLine(mx(l.x1, width), my(l.y1, height), mx(l.x2, width), my(l.y2, height));
            } else if (command instanceof LayoutRect) {
                LayoutRect r = (LayoutRect) command;
                params.addSubCommandRect(mx(r.x1, width), my(r.y1, height), mx(r.x2, width), my(r.y2, height));
            } else if (command instanceof LayoutRectf) {
                LayoutRectf r = (LayoutRectf) command;
                // LayoutRectf holds only the far corner. The near corner is the area's top left
                // (0, 0), which mirrors to (width - 1, height - 1).
                params.addSubCommandRectf(mx(0, width), my(0, height), mx(r.x2, width), my(r.y2, height));
            } else if (command instanceof LayoutCirc) {
                LayoutCirc c = (LayoutCirc) command;
                // Only the centre is mirrored; the radius is passed as is.
                params.addSubCommandCirc(mx(c.centerX, width), my(c.centerY, height), (short) c.radius);
            } else if (command instanceof LayoutCircf) {
                LayoutCircf c = (LayoutCircf) command;
                params.addSubCommandCircf(mx(c.centerX, width), my(c.centerY, height), (short) c.radius);
            } else if (command instanceof LayoutText) {
                LayoutText t = (LayoutText) command;
                params.addSubCommandText(mx(t.x, width), my(t.y, height), t.text);
            } else if (command instanceof LayoutBitmap) {
                LayoutBitmap b = (LayoutBitmap) command;
                byte id = images.registerImage(b);
                // The image's far corner is sent, which mirroring turns into the near one. originX
                // and reserved serve as its x and y, and a zero size counts as 1. For example,
                // originX 0, width 40 and area width 100 give mx(39) = 60.
                params.addSubCommandBitmap(id, mx(b.originX + Math.max(b.width, 1) - 1, width),
                        my(b.reserved + Math.max(b.height, 1) - 1, height));
            } else if (command instanceof LayoutGauge) {
                // Only the id goes into the layout. The shape and value reach the glasses inside
                // registerGauge.
                params.addSubCommandGauge(gauges.registerGauge((LayoutGauge) command));
            }
        }
    }
}
