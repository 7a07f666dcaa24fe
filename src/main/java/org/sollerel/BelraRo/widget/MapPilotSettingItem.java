/*
 * Seek-bar setting of a MapWidget whose label depends on kind. Kind 0 formats the value into the
 * edge-distance string, and any other kind formats it into the arrow-size-coefficient string.
 */
package org.sollerel.BelraRo.widget;

import android.app.Activity;

import org.sollerel.BelraRo.R;

import app.widget.settings.SeekBarSetting;

public final class MapPilotSettingItem extends SeekBarSetting {
    public final MapWidget mapWidget;
    public final int kind;

    @Override
    public final String formatValue(Activity activity, int value) {
        switch (kind) {
            case 0: return mapWidget.getContext().getString(R.string.widgetSettingsMapPilotEdgeDistance, value);
            default: return mapWidget.getContext().getString(R.string.widgetSettingsMapPilotArrowSizeCoef, value);
        }
    }

    public MapPilotSettingItem(MapWidget mapWidget, String key, int defaultValue, int min, int max, int kind) {
        // Default, min, max and key go to SeekBarSetting; kind picks only the label.
        super(defaultValue, min, max, key);
        this.kind = kind;
        this.mapWidget = mapWidget;
    }
}
