package org.sollerel.BelraRo.widget;

public final class WidgetSpec {
    public final int zoneId;
    public final boolean enabled;
    public final WidgetType[] zones;
    /** The same widget types, under the name the glasses' widget registry reads. */
    public final WidgetType[] items;

    /**
     * items and zones are the same array, so changing an element through either one shows in both.
     */
    public WidgetSpec(int zoneId, boolean enabled, WidgetType[] zones) {
        this.zoneId = zoneId;
        this.zones = zones;
        this.items = zones;
        this.enabled = enabled;
    }
}
