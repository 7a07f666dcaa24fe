/*
 * Lets the user pick an interval in milliseconds from a fixed step table, with a seek bar whose
 * position indexes the table. createView and loadSettings both snap a value down to the largest
 * step not above it, so after a load or a slide the value is a table entry. The label shows the
 * value in seconds, minutes or hours, or an optional text for zero. setSummary can replace the
 * label until updateSummary restores it. Three step tables are offered: fine, coarse starting at
 * zero, and long.
 */
package app.widget.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.text.DecimalFormat;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class TimeIntervalSetting extends WidgetItem {

    public final int labelRes;
    public SeekBar seekBar;
    public TextView valueLabel;
    public final DecimalFormat format;
    public int value;
    public final int defaultValue;
    public final int[] steps;
    public final int zeroLabelRes;
    /** The row shown in the widget settings (null until the settings screen builds it). */
    public View view;
    /** Help text shown under the row when the interval does not apply (0: the general one). */
    public int helpRes;

    public static final int FINE_INTERVALS_MS[] = {100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 6000, 7000, 8000, 9000, 10000, 15000, 20000, 25000, 30000, 40000, 50000, 60000};

    public static final int COARSE_INTERVALS_MS[] = {0, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 12000, 14000, 16000, 18000, 20000, 25000, 30000, 35000, 40000, 45000, 50000, 55000, 60000, 70000, 80000, 90000, 100000, 110000, 120000};

    public static final int LONG_INTERVALS_MS[] = {5000, 10000, 15000, 20000, 25000, 30000, 60000, 90000, 120000, 180000, 240000, 300000, 600000, 900000};

    /**
     * Uses the fine table and no zero label.
     */
    public TimeIntervalSetting(String id, int labelRes, int defaultValue) {
        this(id, labelRes, defaultValue, FINE_INTERVALS_MS, 0);
    }

    public TimeIntervalSetting(String id, int labelRes, int defaultValue, int[] steps, int zeroLabelRes) {
        super(id);
        format = new DecimalFormat("#.#");
        this.labelRes = labelRes;
        this.defaultValue = defaultValue;
        value = defaultValue;
        this.steps = steps;
        this.zeroLabelRes = zeroLabelRes;
    }

    /**
     * Same as the five-argument form, with the id moved after the default and no zero label.
     */
    public TimeIntervalSetting(int labelRes, int defaultValue, String id, int[] steps) {
        this(id, labelRes, defaultValue, steps, 0);
    }

    @Override
    public View createView(WidgetSettingsFragment frag) {
        valueLabel = new TextView(frag.requireContext());
        updateLabel();

        seekBar = new SeekBar(frag.requireContext());
        // The maximum is the last index, so every progress value is a valid index into steps.
        seekBar.setMax(steps.length - 1);
        // position of the largest step not above the current value
        int sv = 0;
        // Example with the fine table: value 2700 stops at 2500, which is position 12. Any value
        // below the second step, even one below the first, gives position 0.
        for (int i = 0; i + 1 < steps.length; i++)
            if (steps[i + 1] <= value)
                sv = i + 1;
            else
                break;
        // Progress is set before the listener is attached, so building the view neither changes
        // the value nor notifies.
        seekBar.setProgress(sv);
        seekBar.setPadding(20, 0, 20, 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                value = steps[progress];
                updateLabel();
                notifyListener();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        LinearLayout ll = new LinearLayout(frag.requireContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(valueLabel);
        ll.addView(seekBar);
        view = ll;
        return ll;
    }

    @Override
    public JsonElement saveSettings() {
        return new JsonPrimitive(value);
    }

    @Override
    public void loadSettings(JsonElement el) {
        try {
            int ssv = el.getAsInt();
            // snap the stored value down to the nearest step
            int sv = 0;
            // Examples: with the coarse table 13000 becomes 12000; with the fine table 50 becomes
            // 100 and 70000 becomes 60000.
            for (int i = 0; i + 1 < steps.length; i++)
                if (steps[i + 1] <= ssv)
                    sv = i + 1;
                else
                    break;
            value = steps[sv];
        } catch (Throwable e) {
            Logger.logErrorWithException("WSTimeInterval(): Cannot load widget settings", e);
            value = defaultValue;
        }
    }

    public final void setLabel(String val) {
        // valueLabel is only set in createView, so this method and updateLabel must run after it;
        // only setSummary checks for null.
        valueLabel.setText(String.format("%s: %s", AppConfig.getString(labelRes), val));
    }

    /** The interval in milliseconds. */
    public int getValue() {
        return value;
    }

    /** Shows the interval again as the row's text (after setSummary). */
    public final void updateSummary() {
        updateLabel();
    }

    /** Shows a text instead of the interval, e.g. why the interval is not used. */
    public final void setSummary(String text) {
        if (valueLabel != null) {
            valueLabel.setText(text);
        }
    }

    public final void updateLabel() {
        float v = value / 1000.0f;
        // An exact zero uses the zero label only when one was given; otherwise 0 is shown in
        // seconds.
        if (v == 0 && zeroLabelRes != 0) {
            setLabel(AppConfig.getString(zeroLabelRes));
        } else {
            // Example: 1500 ms shows 1.5 seconds and 90000 ms shows 1.5 minutes. The #.# pattern
            // keeps at most one decimal, so 2000 ms shows 2.
            if (v < 60)
                setLabel(format.format(v) + " " + AppConfig.getString(R.string.unitSecond));
            else if (v < 3600)
                setLabel(format.format(v/60.0f) + " " + AppConfig.getString(R.string.unitMinute));
            else
                setLabel(format.format(v/3600.0f) + " " + AppConfig.getString(R.string.unitHour));
        }
    }
}
