package org.sollerel.BelraRo.activelook.glasslib;

/** Gives the glass id of a gauge a layout shows, storing the gauge on the glasses first if needed. */
public interface GaugeTable {
    /**
     * Called while a layout is encoded; the id goes into the layout's gauge sub-command.
     */
    byte registerGauge(LayoutGauge gauge);
}
