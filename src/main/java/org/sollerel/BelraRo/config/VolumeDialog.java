/*
 * Dialog that edits a VolumePreference with a seek bar between two labels. The constructor reads
 * min, max, value and showIcons from the preference. Each user move of the bar is clamped,
 * persisted when the preference is persistent, reported to its change listener, then stored in
 * value and shown in the summary.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

public final class VolumeDialog extends androidx.appcompat.app.AlertDialog
        implements SeekBar.OnSeekBarChangeListener {
    public final VolumePreference preference;

    public VolumeDialog(VolumePreference pref, Context ctx) {
        super(ctx, 0);
        preference = pref;

        // create layout
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        Typeface t = AppConfig.typeface;
        TextView labelLeft = new TextView(ctx);
        TextView labelRight = new TextView(ctx);
        labelLeft.setTypeface(t);
        labelRight.setTypeface(t);
        labelLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        labelRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);

        // With icons off the labels show the numeric bounds, formatted in the default locale.
        if (pref.showIcons) {
            labelLeft.setText(R.string.speakerMuted);
            labelRight.setText(R.string.speakerOn);
        } else {
            labelLeft.setText(String.format("%d", pref.min));
            labelRight.setText(String.format("%d", pref.max));
        }
        labelLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        labelRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // One params object serves both labels; with weights 1.2, 6.0 and 1.2 the bar takes 6/8.4,
        // about 71% of the row.
        LinearLayout.LayoutParams lpLabel = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.2f);


        SeekBar bar = new SeekBar(ctx);

        // setMin exists only from API 26. Older devices keep the bar starting at 0, which is why
        // onProgressChanged clamps values below min.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            bar.setMin(pref.min);
        }
        bar.setMax(pref.max);
        // Progress is set before the listener is attached, and setProgress is not a user change
        // anyway, so opening the dialog writes no value.
        bar.setProgress(pref.value);
        bar.setOnSeekBarChangeListener(this);
        LinearLayout.LayoutParams lpSeekBar = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 6.0f);

        layout.addView(labelLeft, lpLabel);
        layout.addView(bar, lpSeekBar);
        layout.addView(labelRight, lpLabel);

        // use the layout as the dialog's custom view
        setView(layout);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled. The listener's boolean result is not consulted, so it
        // cannot veto the change.
        if (fromUser) {
            if (progress < preference.min) {
                progress = preference.min;
            }
            if (progress > preference.max) {
                progress = preference.max;
            }
            if (preference.isPersistent()) {
                VolumePreference.persistValue(preference, progress);
            }
            if (preference.getOnPreferenceChangeListener() != null) {
                preference.getOnPreferenceChangeListener().onPreferenceChange(preference, progress);
            }
            preference.value = progress;
            preference.updateSummary();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
