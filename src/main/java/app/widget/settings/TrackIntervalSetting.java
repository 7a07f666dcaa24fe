/*
 * Sets a track interval in seconds, kept between 30 and 1200 in 30-second steps with 300 as the
 * default. It uses a seek bar whose position is (seconds - 30) / 30. Slider changes are handled by
 * ZoomSeekBarListener, which receives this item and the label. The value is saved as an integer.
 */
package app.widget.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class TrackIntervalSetting extends WidgetItem {

    public int intervalSeconds;
    public SeekBar seekBar;

    public TrackIntervalSetting() {
        super("interval");
        intervalSeconds = 300;
    }

    @Override
    public View createView(WidgetSettingsFragment frag) {
        FragmentActivity context = frag.requireActivity();
        TextView label = new TextView(context);
        // formatDuration takes milliseconds, hence the factor of 1000.
        label.setText(String.format("%s: %s", context.getString(R.string.wThermalAssistantTrackInterval), UnitFormatter2.formatDuration(intervalSeconds * 1000, "")));
        seekBar = new SeekBar(context);
        // 30 s steps from 30 s to 1200 s
        seekBar.setMax(39);
        // The value is clamped to 30..1200 first. For example, 300 gives (300 - 30) / 30 = 9, and
        // 1200 gives 39, the maximum.
        seekBar.setProgress( (((intervalSeconds < 30) ? 30 : (intervalSeconds > 1200 ? 1200 : intervalSeconds)) -30) / 30);
        seekBar.setPadding(20, 0, 20, 0);
        seekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this, label, context));
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(label);
        ll.addView(seekBar);
        return ll;
    }

    @Override
    public JsonElement saveSettings() {
        return new JsonPrimitive(intervalSeconds);
    }

    @Override
    public void loadSettings(JsonElement el) {
        try {
            intervalSeconds = el.getAsInt();
            if (intervalSeconds < 30)
                intervalSeconds = 30;
            // Integer division rounds down to the step grid: 100 becomes 90, 20 becomes 30 and
            // 5000 becomes 1200. A failed parse resets the value to 300.
            intervalSeconds = (30*(((intervalSeconds>1200?1200:intervalSeconds) - 30)/30)) + 30;
        } catch (Throwable e) {
            Logger.logErrorWithException("WSTrackInterval(): Cannot load widget settings", e);
            intervalSeconds = 300;
        }
    }
}
