/*
 * Status line element that shows a clock. measure fits a font to the sample "00:00:00" within at
 * most 80 of the offered width. draw prints the time of the latest location, or the current time
 * when there is no location, in that font.
 */
package org.sollerel.BelraRo.activelook.widgets;

import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.activelook.glasslib.Layout;
import org.sollerel.BelraRo.activelook.glasslib.TextBounds;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.util.UnitFormatter2;

// * status line elements
public final class GWLocalTimeItem extends GWStatusElement {
    public final GWStatusLine line;
    public byte textColor;

    public GWLocalTimeItem(GWStatusLine line) {
        this.line = line;
    }

    @Override
    public Integer measure(Canvas2 canvas, int width) {
        if (width > 80) {
            width = 80;
        }
        // The font measureText picks is kept in textColor and later passed as the fourth argument
        // of addText in draw.
        TextBounds localTimeS = Canvas2.measureText(canvas, width, canvas.height, 3, 2, "00:00:00");
        textColor = localTimeS.font;
        return localTimeS.width;
    }

    @Override
    public void draw(Layout layout) {
        layout.setBackground((byte) 0);
        long now = System.currentTimeMillis();
        SensorsLocation loc = this.line.getInfo().getLocation();
        String localTime = UnitFormatter2.localTime(loc != null ? loc.time : now);
        layout.addText(0, 0, (byte) 15, textColor, localTime);
    }
}
