/*
 * Listener that copies a changed setting into its MapWidget, with mode choosing what to copy. Mode
 * 0 applies the zoom setting and refreshes the seek bar, mode 1 only refreshes the seek bar, mode
 * 2 syncs the edge-distance slider, and any other mode syncs the arrow-size slider.
 */
package org.sollerel.BelraRo.widget;

import android.view.View;

import app.widget.settings.SeekBarSetting;

public final class MapWidgetUpdater implements WidgetUpdateListener {
    public final MapWidget widget;
    public final int mode;

    @Override
    public final void onChanged(WidgetItem item) {
        switch (mode) {
            case 0: {
                MapWidget w = this.widget;
                w.zoom = w.zoomSetting.zoom;
                w.autoZoom = w.zoomSetting.auto;
                // -1 clears the last zoom time so auto zoom starts fresh.
                w.lastZoomTime = -1L;
                w.autoZoomControl.setManual(!w.autoZoom);
                SeekBarSetting seek = w.seekSetting;
                // The seek bar is enabled only when the auto-zoom control is enabled and not in
                // manual mode.
                boolean enabled = w.autoZoomControl.control.isEnabled() && !w.autoZoomControl.manual;
                View sb = seek.seekBar;
                // seekBar is null until its view exists, so the update is skipped then.
                if (sb != null) sb.setEnabled(enabled);
                break;
            }
            case 1: {
                MapWidget w = this.widget;
                SeekBarSetting seek2 = w.seekSetting;
                boolean enabled2 = w.autoZoomControl.control.isEnabled() && !w.autoZoomControl.manual;
                View sb2 = seek2.seekBar;
                if (sb2 != null) sb2.setEnabled(enabled2);
                break;
            }
            case 2: {
                MapWidget w = this.widget;
                w.edgeDistanceSlider.setValue(w.edgeDistanceSetting.value);
                break;
            }
            default: {
                MapWidget w = this.widget;
                w.arrowSizeSlider.setValue(w.arrowSizeSetting.value);
                break;
            }
        }
    }

    public MapWidgetUpdater(MapWidget widget, int mode) {
        super();
        this.mode = mode;
        this.widget = widget;
    }
}
