/*
 * Listens to seek bars on three kinds of screen, with target and context held as plain Objects and
 * cast according to kind. Kind 0 sets an airspace drawable's opacity and its percentage label.
 * Kind 1 drives a ZoomSeek with inverted progress. Any other kind writes a scaled value into a
 * labelled setting. Touch start and stop are ignored.
 */
package org.sollerel.BelraRo.config;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.sollerel.BelraRo.ui.ZoomListener;
import app.widget.settings.SeekBarWithLabelSetting;

import org.sollerel.BelraRo.ui.ValueChangeListener;
import org.sollerel.BelraRo.ui.ZoomSeek;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int kind;

    /**
     * The types of target and context must match kind, or the first progress change throws
     * ClassCastException.
     */
    public SeekBarListener(final Object target, final KeyEvent.Callback context, final int kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    public SeekBarListener(final AirspaceBehaviorFragment fragment, final GradientDrawable drawable) {
        this.kind = 0;
        this.context = fragment;
        this.target = drawable;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final Object context = this.context;
        final Object target = this.target;
        switch (kind) {
            case 0 -> {
                // Progress maps to alpha as 20 + 2 × progress, so 50 gives 120. The label shows
                // that value as a percentage of 255, which is 47%.
                final int v = Math.round(progress * 2F + 20F);
                ((GradientDrawable) target).setAlpha(v);
                ((AirspaceBehaviorFragment) context).binding.opacityLabel.setText(String.format("%d%%", Math.round(v * 100 / 255.0)));
                // Only user drags are saved, so setting progress in code updates only the drawable
                // and the label.
                if (fromUser) {
                    AppConfig.airspaceOpacity.set(v);
                }
            }
            case 1 -> {
                final ZoomSeek seek = ((ZoomSeek) target);
                // The bar is inverted: progress 0 gives maxValue.
                seek.value = seek.maxValue - progress;
                seek.updateLabel((TextView) context, null);
                final ValueChangeListener vc = seek.getOnValueChangeListener();
                // The listener must be a ZoomListener. It receives seek.fromUser, not this
                // callback's fromUser.
                if (vc != null)
                    ((ZoomListener) vc).onValueChanged(seek.value, seek.fromUser);
            }
            default -> {
                final SeekBarWithLabelSetting setting = (SeekBarWithLabelSetting) target;
                // For example, progress 7 with a divisor of 5 stores 35.
                setting.value = progress * setting.divisor;
                setting.setLabel((Activity) context, setting.value);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {
    }

    public final Object target;
    public final Object context;
}
