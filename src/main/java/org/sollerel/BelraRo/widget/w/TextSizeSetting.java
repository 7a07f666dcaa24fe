/*
 * Discrete seek-bar setting whose kind picks the label format: kinds 0 and 2 show a font size, and
 * kind 1 shows a text padding. The first constructor takes the key, allowed values, default and
 * kind for a free-text widget. The second fixes key "text_size", default 20 and kind 2 for an
 * altitude graph. formatValue starts each label with a localized prefix read through the owner's
 * resources.
 */
package org.sollerel.BelraRo.widget.w;

import android.app.Activity;
import android.content.res.Resources;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.BaseWidget;

import app.widget.settings.DiscreteSeekBarSetting;

public final class TextSizeSetting extends DiscreteSeekBarSetting {
    public final BaseWidget owner;
    public final int kind;

    public TextSizeSetting(
            WFreeText view,
            String key,
            int[] values,
            int defaultValue,
            int kind
    ) {
        super(key, values, defaultValue);
        this.kind = kind;
        this.owner = view;
    }

    public TextSizeSetting(WAltitudeDataGraph graph, int[] values) {
        super("text_size", values, 20);
        // Kind 2 sends formatValue to the default branch, which reads its resources from the
        // graph.
        kind = 2;
        this.owner = graph;
    }

    /** The chosen size (or padding). */
    public int getValue() {
        return value;
    }

    @Override
    public final String formatValue(Activity context, int value) {
        switch (this.kind) {
            case 0:
                Object[] args = new Object[2];
                Resources resources = ((WFreeText) this.owner).getResources();
                args[0] = resources.getString(R.string.widgetSettingsFontSize);
                // The stored value is in tenths, so 125 is shown as 12.5 with one decimal.
                args[1] = value / 10.0f;
                return String.format("%s: %.1f", args);
            case 1:
                Resources resources2 = ((WFreeText) this.owner).getResources();
                Object[] args2 = new Object[2];
                args2[0] = resources2.getString(R.string.widgetSettingsTextPadding);
                args2[1] = value;
                // Padding is shown as the whole stored number, with no scaling.
                return String.format("%s: %d", args2);
            default:
                Object[] args3 = new Object[2];
                // Any kind other than 0 or 1 ends up here and casts the owner to
                // WAltitudeDataGraph.
                Resources resources3 = ((WAltitudeDataGraph) this.owner).getResources();
                args3[0] = resources3.getString(R.string.widgetSettingsFontSize);
                args3[1] = value / 10.0f;
                return String.format("%s: %.1f", args3);
        }
    }
}
