/*
 * Keeps a MapZoomWidget in step when its auto checkbox is toggled. It stores the new state,
 * re-reads the zoom from the seek bar, locks the bar while auto is on, refreshes the label and
 * notifies the listener.
 */
package app.widget.settings;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public final class AutoCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity activity;
    public final TextView view;
    public final SeekBar bar;
    public final MapZoomWidget owner;
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean auto) {
        final MapZoomWidget owner = this.owner;
        owner.auto = auto;
        final int progress = this.bar.getProgress();
        final int maxZoom = owner.maxZoom;
        // The bar is inverted. With maxZoom 15 and progress 3, zoom becomes 12, so zoom matches
        // the bar position whichever way the box was toggled.
        owner.zoom = maxZoom - progress;
        this.bar.setEnabled(!owner.auto);
        this.owner.updateLabel(this.activity, this.view);
        this.owner.notifyListener();
    }
    public AutoCheckListener(final MapZoomWidget owner, final SeekBar bar, final FragmentActivity activity, final TextView view) {
        this.owner = owner;
        this.bar = bar;
        this.activity = activity;
        this.view = view;
    }
}
