package org.sollerel.BelraRo.config;

import org.sollerel.BelraRo.ui.ZoomListener;

/**
 * Stores a zoom limit of the airspace settings: kind 12 the shark-tooth border zoom (the limit
 * in use = border shown), kind 13 the label zoom (the limit not in use = labels always shown).
 */
public final class ZoomChangeListener implements ZoomListener {
    public final int kind;

    public ZoomChangeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onValueChanged(int zoom, boolean enabled) {
        // Every kind other than 12 is stored as the label zoom, not only 13.
        if (kind == 12) {
            AppConfig.sharkToothZoom.setValue(zoom);
            AppConfig.sharkToothZoomFlag.setValue(enabled);
        } else {
            AppConfig.airspaceLabelsZoom.setValue(zoom);
            // The label flag is stored inverted: enabled true stores false.
            AppConfig.airspaceLabelsZoomFlag.setValue(!enabled);
        }
    }
}
