/*
 * A Runnable that pushes a value pair into SoundCustomizationActivity. latitude goes to the sound
 * settings and to the vario player's lastValue, and longitude goes to its lastAverage, both
 * narrowed to float. The value text is then refreshed.
 */
package org.sollerel.BelraRo.config;

public final class SoundCustomizationUpdater implements Runnable {
    public final SoundCustomizationActivity activity;
    public final double latitude;
    public final double longitude;

    public SoundCustomizationUpdater(SoundCustomizationActivity activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        activity.getSoundSettings().setValue(latitude);

        org.sollerel.BelraRo.info.VarioAudioPlayer va = activity.getVarioSound();
        va.lastValue = (float)latitude;
        va.lastAverage = (float)longitude;

        activity.updateValueText();
    }
}
