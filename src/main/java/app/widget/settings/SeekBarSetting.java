/*
 * Base for integer settings edited with a seek bar, with a text label that subclasses format
 * through formatValue. value and progress are linked by toProgress and fromProgress, which here
 * shift by minValue and clamp to the range. Subclasses can replace both, and createView, loading
 * and the bar's range all go through them.
 */
package app.widget.settings;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public abstract class SeekBarSetting extends WidgetItem {

    public final int minValue;
    public final int maxValue;
    public final int defaultValue;
    public int value;
    public SeekBar seekBar;

    public SeekBarSetting(int minValue, int maxValue, int defaultValue, String name) {
        super(name);
        this.value = this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public View createView(final WidgetSettingsFragment frag) {
        FragmentActivity activity = frag.X();
        TextView textView = new TextView(activity);
        this.seekBar = new SeekBar(activity);
        textView.setText(this.formatValue(activity, this.value));
        // The top position is the progress of the largest int, which clamping turns into maxValue
        // minus minValue; a range of 10 to 50 gives a max of 40.
        this.seekBar.setMax(this.toProgress(Integer.MAX_VALUE));
        this.seekBar.setProgress(this.toProgress(this.value));
        this.seekBar.setPadding(20, 0, 20, 0);
        this.seekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this, activity, textView, 1));
        LinearLayout linearLayout = new LinearLayout(activity);
        // 1 is LinearLayout.VERTICAL, so the label sits above the bar.
        linearLayout.setOrientation(1);
        linearLayout.addView(textView);
        linearLayout.addView(this.seekBar);
        return linearLayout;
    }

    @Override
    public final void loadSettings(JsonElement e) {
        try {
            int value = e.getAsInt();
            // The round trip through progress keeps only values the bar can show: with a range of
            // 10 to 50, a stored 60 loads as 50 and a stored 5 loads as 10.
            this.value = this.fromProgress(this.toProgress(value));
        } catch (Throwable th) {
            Logger.logErrorWithException("WSSeekBar(): Cannot load widget settings", th);
            // The default takes the same round trip, so it also fits the bar.
            this.value = this.fromProgress(this.toProgress(this.defaultValue));
        }
    }

    @Override
    public final JsonElement saveSettings() {
        return new JsonPrimitive(Integer.valueOf(this.value));
    }

    public int toProgress(int value) {
        if (value < this.minValue) {
            return 0;
        }
        if (value > this.maxValue) {
            return this.maxValue - this.minValue;
        }
        return value - this.minValue;
    }

    public int fromProgress(int progress) {
        return this.minValue + progress;
    }

    /**
     * Formats the label text for the given value.
     */
    public abstract String formatValue(Activity activity, int value);

    /** The value chosen. */
    public int getValue() {
        return value;
    }
}
