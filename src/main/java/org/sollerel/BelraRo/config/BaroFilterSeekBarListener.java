package org.sollerel.BelraRo.config;

import android.widget.SeekBar;

/**
 * The barometer filter slider of BaroCalibrateActivity: progress 0..10000 maps back to the filter
 * factor (the inverse of BaroCalibrateActivity.valueToProgress); a move by the pilot stores it.
 */
public final class BaroFilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final BaroCalibrateActivity activity;

    public BaroFilterSeekBarListener(BaroCalibrateActivity activity) {
        this.activity = activity;
    }

    /**
     * Clamps progress to 0..10000, then value = 0.005 + 0.995 * (1 - (p/10000)^0.1). For example,
     * 0 gives 1.0, 10000 gives 0.005, and 5000 gives about 0.072.
     */
    public static double progressToValue(int progress) {
        double t = Math.pow(Math.max(0, Math.min(10000, progress)) / 10000.0, 0.1);
        return 0.005 + 0.995 * (1.0 - t);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is skipped, so placing the slider at the stored factor never
        // writes a rounded factor back.
        if (!fromUser) {
            return;
        }
        double value = progressToValue(progress);
        activity.setCalibrationValue(value);
        AppConfig.filterSetting.setValue((float) value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
