/*
 * One seek-bar listener serves three settings, chosen by mode. Mode 0 writes an inverted map zoom,
 * mode 1 a SeekBarSetting value and any other mode a track interval. Each branch casts owner to
 * the type its mode expects, so the owner and mode passed in must match. The touch callbacks are
 * left empty, so every progress change acts at once, whether it comes from the user or from code.
 */
package app.widget.settings;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final TextView view;
    public final Activity activity;
    public final WidgetItem owner;
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
        switch (this.mode) {
            default: {
                final TrackIntervalSetting trackIntervalSetting = (TrackIntervalSetting)this.owner;
                trackIntervalSetting.getClass();
                // Progress maps to seconds in 30-second steps from 30 s: progress 0 gives 30 and
                // progress 3 gives 120. formatDuration receives milliseconds, hence the factor of
                // 1000.
                trackIntervalSetting.intervalSeconds = 30 * progress + 30;
                this.view.setText(String.format("%s: %s", this.activity.getString(R.string.wThermalAssistantTrackInterval),
                        UnitFormatter2.formatDuration(trackIntervalSetting.intervalSeconds * 1000, "")));
                break;
            }
            case 1: {
                final SeekBarSetting seekBarSetting = (SeekBarSetting)this.owner;
                // fromProgress turns the bar position into the setting's value before it is
                // formatted and reported.
                seekBarSetting.value = seekBarSetting.fromProgress(progress);
                this.view.setText(seekBarSetting.formatValue(this.activity, seekBarSetting.value));
                seekBarSetting.notifyListener();
                break;
            }
            case 0: {
                final MapZoomWidget mapZoomWidget = (MapZoomWidget)this.owner;
                final int maxZoom = mapZoomWidget.maxZoom;
                // Same inversion as in MapZoomWidget.createView: with maxZoom 15, progress 10
                // gives zoom 5.
                mapZoomWidget.zoom = maxZoom - progress;
                mapZoomWidget.updateLabel(this.activity, this.view);
                mapZoomWidget.notifyListener();
                break;
            }
        }
    }
    public ZoomSeekBarListener(final WidgetItem owner, final FragmentActivity activity, final TextView view, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.activity = activity;
        this.view = view;
    }
    /**
     * Track-interval constructor: it fixes mode 2, so events go to the default branch.
     */
    public ZoomSeekBarListener(final TrackIntervalSetting trackIntervalSetting, final TextView view, final FragmentActivity activity) {
        this.mode = 2;
        this.owner = trackIntervalSetting;
        this.view = view;
        this.activity = activity;
    }
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
