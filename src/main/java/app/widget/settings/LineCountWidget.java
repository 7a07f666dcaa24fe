/*
 * Discrete slider setting that offers one to five lines, with 2 passed as the starting value.
 */
package app.widget.settings;

import android.app.Activity;

import org.sollerel.BelraRo.R;

public final class LineCountWidget extends DiscreteSeekBarSetting {
    public static final int[] LINE_COUNTS = new int[]{1, 2, 3, 4, 5};
    @Override
    public final String formatValue(final Activity activity, final int n) {
        // Builds the label from the localized message-count string and n, for example "<label>:
        // 3".
        return String.format("%s: %d", new Object[] { activity.getString(R.string.widgetSettingsLiveMessageCount), n });
    }
    public LineCountWidget() {
        super("line_count", LineCountWidget.LINE_COUNTS, 2);
    }
}
