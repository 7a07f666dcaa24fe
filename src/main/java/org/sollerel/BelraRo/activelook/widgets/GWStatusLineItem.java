/*
 * One status line slot whose kind is set by type: 0 shows the glassManager battery level, 1 shows
 * a live tracking dot with an optional delay or target count, and any other value shows the
 * waypointStore battery. measure reports the width each kind needs, or null to leave the slot out,
 * and draw adds the matching layout items. For kind 1 the x offsets used in draw follow the widths
 * summed in measure.
 */
package org.sollerel.BelraRo.activelook.widgets;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;

import java.util.Collection;

import kotlin.NoWhenBranchMatchedException;

import kotlin.Triple;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.glasslib.LayoutBitmap;
import org.sollerel.BelraRo.activelook.glasslib.LayoutCircf;
import org.sollerel.BelraRo.activelook.glasslib.LayoutColor;
import org.sollerel.BelraRo.activelook.glasslib.LayoutItem;
import org.sollerel.BelraRo.activelook.glasslib.TextBounds;
import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.activelook.glasslib.Layout;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.BatteryState;
import org.sollerel.BelraRo.live.LiveInitState;

// * Status line elements
public final class GWStatusLineItem extends GWStatusElement {
    public final GWStatusLine line;
    public final int type;

    public GWStatusLineItem(GWStatusLine line, int type) {
        this.type = type;
        this.line = line;
    }

    @Override
    public Integer measure(Canvas2 canvas, int width) {
        switch (this.type) {
            case 0:
                return 30;
            case 1:
                // The live slot takes no space while the activeLookShowLive setting is off.
                if ((Boolean) AppConfig.activeLookShowLive.getValue()) {
                    // Starts with a square the size of the line height for the dot. It then adds
                    // either the delay text, or a second square for the target bitmap plus the
                    // count text and 4 spare. With height 20 and a count text 12 wide this gives
                    // 20 + 20 + 12 + 4 = 56.
                    var currWidth = canvas.height;
                    if (this.line.getInfo().liveStatus.state == LiveInitState.LIVE_DISCONNECTED) {
                        currWidth += Canvas2.measureText(canvas, width - currWidth, canvas.height, 1, 2, this.line.getInfo().liveStatus.getDelayMinutesString()).width;
                    } else if (this.line.getInfo().liveUpdater.targetCount > 0) {
                        currWidth += canvas.height + Canvas2.measureText(canvas, width - (currWidth + canvas.height), canvas.height, 1, 2, String.valueOf(this.line.getInfo().liveUpdater.targetCount)).width + 4;
                    }
                    return currWidth;
                } else {
                    return null;
                }
            default:
                // A level that is infinite or NaN means there is no reading, so the slot is
                // hidden; any finite level reserves 30.
                float bl = this.line.getInfo().waypointStore.level;
                if (!(Float.isInfinite(bl) || Float.isNaN(bl))) {
                    return 30;
                } else
                    return null;
        }
    }

    @Override
    public void draw(Layout layout) {
        switch (this.type) {
            case 0:
                layout.addIcon(30, layout.height, BatteryIcons.iconFor(this.line.getInfo().glassManager.getBatteryLevel()));
                break;
            case 1:
                LiveInitState liveState = this.line.getInfo().liveStatus.state;
                // Each Triple holds the dot colour, the background colour and whether the dot is
                // filled.
                Triple dotStyle;
                // cases are the ordinals of LiveInitState
                switch (liveState == null ? -1 : liveState.ordinal()) {
                    case 0:
                        dotStyle = new Triple((byte) 4, (byte) 0, Boolean.FALSE);
                        break;
                    case 1:
                        dotStyle = new Triple((byte) 10, (byte) 0, Boolean.TRUE);
                        break;
                    case 2:
                        dotStyle = new Triple((byte) 0, (byte) 10, Boolean.TRUE);
                        break;
                    case 3:
                        dotStyle = new Triple((byte) 15, (byte) 0, Boolean.FALSE);
                        break;
                    case 4:
                        dotStyle = new Triple((byte) 15, (byte) 0, Boolean.TRUE);
                        break;
                    case 5:
                        dotStyle = new Triple((byte) 15, (byte) 0, Boolean.TRUE);
                        break;
                    case 6:
                    case 7:
                        dotStyle = new Triple((byte) 4, (byte) 0, Boolean.FALSE);
                        break;
                    // A null state maps to -1 and, like any ordinal above 7, lands here and
                    // throws.
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                byte dotColor = ((Number) dotStyle.getFirst()).byteValue();
                byte dotBgColor = ((Number) dotStyle.getSecond()).byteValue();
                boolean dotFill = (Boolean) dotStyle.getThird();
                // The dot sits in a square at the left whose side is the line height. With height
                // 20, cx and cy are 10, the filled disc gets radius 8 and the outline gets radius
                // 6.
                int cx = layout.height / 2;
                int cy = layout.height / 2;
                int radius = (layout.height / 2) - 4;
                layout.setBackground(dotBgColor);
                if (dotFill) {
                    layout.items.addAll(CollectionsKt.listOf(new LayoutItem[]{new LayoutColor(dotColor), new LayoutCircf(cx, cy, cx - 2)}));
                } else {
                    layout.addCircle(cx, cy, radius, dotColor);
                }

                // The preparing and connecting states add an inner ring at half the outline
                // radius.
                if (this.line.getInfo().liveStatus.state == LiveInitState.LIVE_PREPARE || this.line.getInfo().liveStatus.state == LiveInitState.LIVE_CONNECTING) {
                    layout.addCircle(cx, cy, radius / 2, dotColor);
                }

                if (this.line.getInfo().liveStatus.state == LiveInitState.LIVE_DISCONNECTED) {
                    // An exclamation mark, fitted into the dot square, is drawn in the background
                    // colour over the dot. The delay minutes text then starts one line height to
                    // the right.
                    TextBounds exclamation = Layout.fitText(layout, layout.height, layout.height, 2, 2, "!");
                    layout.addLabel(exclamation.x, exclamation.y, dotBgColor, exclamation.font, "!");
                    int x = layout.width - radius;
                    String delayString = this.line.getInfo().liveStatus.getDelayMinutesString();
                    TextBounds bounds = Layout.fitText(layout, x, layout.height, 1, 2, delayString);
                    int y = bounds.y;
                    byte color = bounds.font;
                    delayString = this.line.getInfo().liveStatus.getDelayMinutesString();
                    layout.addText(layout.height, y, dotColor, color, delayString);
                } else if (CollectionsKt.listOf(new LiveInitState[]{LiveInitState.LIVE_WAITING, LiveInitState.LIVE_SENDING_DATA}).contains(this.line.getInfo().liveStatus.state) && this.line.getInfo().liveUpdater.targetCount > 0) {
                    // The target bitmap fills the second square from x = height. The count is
                    // fitted into the width left after two squares and drawn from x = 2 * height.
                    layout.items.add(new LayoutBitmap(layout.height, R.drawable.activelook_live_target, 0, 0));
                    TextBounds bounds = Layout.fitText(layout, layout.width - layout.height * 2, layout.height, 1, 2, String.valueOf(this.line.getInfo().liveUpdater.targetCount));
                    layout.addText(layout.height * 2, bounds.y, dotColor, bounds.font, String.valueOf(this.line.getInfo().liveUpdater.targetCount));
                }

                // With the activeLookCenterLine setting on, a one-pixel line in the dot colour
                // runs across the full width at mid height, with a line in the background colour
                // just above and just below it.
                if ((Boolean) AppConfig.activeLookCenterLine.getValue()) {
                    layout.addLine(dotBgColor, 0, layout.height / 2 - 1, layout.width - 1, layout.height / 2 - 1);
                    layout.addLine(dotColor, 0, layout.height / 2, layout.width - 1, layout.height / 2);
                    layout.addLine(dotBgColor, 0, layout.height / 2 + 1, layout.width - 1, layout.height / 2 + 1);
                }
                break;
            default:
                BatteryState wp = this.line.getInfo().waypointStore;
                // level is scaled by 100 and rounded, so 0.456 becomes 46, before the icon lookup;
                // while charging, the charging drawable is used whatever the level.
                int batteryPercent = MathKt.roundToInt(100 * wp.level);
                var battery = wp.charging ? R.drawable.activelook_battery_charging : BatteryIcons.iconFor(batteryPercent);

                layout.addIcon(30, layout.height, battery);
                break;
        }

    }
}
