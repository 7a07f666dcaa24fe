package org.sollerel.BelraRo.ui;

/** Hears the slider of a StartPointSeekBarInactiveRange moved by the pilot (progress in its own range). */
public interface SeekBarChangeListener {
    /**
     * progress is already clamped to the slider's range. Only touches call this, not
     * setProgress().
     */
    void onSliderMoved(double progress);
}
