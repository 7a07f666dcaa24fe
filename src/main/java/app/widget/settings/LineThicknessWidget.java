/*
 * Discrete slider for a line-thickness factor, held as whole tenths from 10 to 50 in steps of 5.
 */
package app.widget.settings;

import android.app.Activity;

import org.sollerel.BelraRo.R;

public final class LineThicknessWidget extends DiscreteSeekBarSetting {
    public static final int[] THICKNESS_VALUES;
    @Override
    public final String formatValue(final Activity activity, final int n) {
        // Tenths are shown with one decimal in the default locale, so 15 prints as "1.5x" and 40
        // as "4.0x".
        return String.format("%s: %.1fx", new Object[] { activity.getString(R.string.widgetSettingsCompMapLineThickness), n / 10.0 });
    }
    public final float getThickness() {
        // The same tenths become a float factor, so a stored 25 yields 2.5f.
        return this.value / 10.0f;
    }
    public LineThicknessWidget() {
        super("line_thickness", LineThicknessWidget.THICKNESS_VALUES, 10);
    }
    
    static {
        THICKNESS_VALUES = new int[] { 10, 15, 20, 25, 30, 35, 40, 45, 50 };
    }
}
