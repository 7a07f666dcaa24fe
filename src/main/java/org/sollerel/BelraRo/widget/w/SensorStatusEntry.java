package org.sollerel.BelraRo.widget.w;

/** The items of the status line for one external sensor: its state icon, battery icon and battery text. */
public final class SensorStatusEntry {
    public final IconItem statusIcon = new IconItem();
    public final IconItem batteryIcon = new IconItem();
    public final TextLabelRenderer batteryText;

    public SensorStatusEntry(WStatusLine owner) {
        // Only the text item is bound to the status line; the icons draw without it.
        this.batteryText = new TextLabelRenderer(owner);
    }
}
