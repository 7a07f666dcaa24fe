/*
 * Holds the vario audio settings and two sample buffers of 22050 shorts each, and runs playback on
 * its own thread. The constructor sets defaults and picks a tone generator: VarioToneGenerator
 * when no profile config is given, ToneSource otherwise. It then calls loadSettings, which
 * overwrites those settings from AppConfig. start always stops the thread it tracks before
 * launching a new one, so only one playback thread is referenced at a time.
 */
package org.sollerel.BelraRo.info;

import org.sollerel.BelraRo.config.AppConfig;

public final class VarioAudioPlayer {

    public final boolean enabled;
    public boolean soundEnabled;
    public boolean alarmEnabled;
    public float sensitivity;
    public float volumeUp;
    public float volumeDown;
    public float threshold;
    public boolean useSmoothing;
    public Thread playbackThread;
    /**
     * Natural logarithm of 2, computed once per instance.
     */
    public final double log2Value = Math.log(2.0);

    private final static int sampleRate = 44100;

    public final short[] bufferA = new short[sampleRate / 2];
    public final short[] bufferB = new short[sampleRate / 2];
    public ToneGenerator generator;

    public float lastValue;
    public float lastAverage;


    public VarioAudioPlayer(VarioProfileConfig profileConf, boolean enabled) {
        this.enabled = enabled;
        // These defaults are replaced by loadSettings at the end of the constructor.
        sensitivity = 0.2f;
        threshold = -2;
        useSmoothing = true;
        lastValue = Float.NaN;
        lastAverage = Float.NaN;
        if (profileConf == null)
            generator = new VarioToneGenerator(this);
        else
            generator = new ToneSource(this, profileConf);
        loadSettings();
    }

    public void loadSettings() {
        sensitivity = AppConfig.varioSensitivity.get().floatValue();
        // The configured threshold is stored negated.
        threshold = -AppConfig.varioThreshold.get();
        soundEnabled = AppConfig.varioSoundEnabled.get();
        volumeUp = toVolume(AppConfig.varioVolumeUp.get());
        volumeDown = toVolume(AppConfig.varioVolumeDown.get());
        useSmoothing = AppConfig.varioSmoothing.get();
        alarmEnabled = AppConfig.varioAlarmEnabled.get();
    }

    // Maps a volume setting onto an exponential curve, clamped to 0.0 - 1.0
    public static float toVolume(int pct) {
        final float step = 0.046151206f;
        // The curve maps pct 0 to about 0 and pct 100 to about 1.0, with clamping beyond. Pct 50
        // gives exp(51 * step) * 0.9549 - 1, which is about 9.05, so the volume is about 0.09.
        return Math.max(0, Math.min(100, (float) Math.exp((pct + 1) * step) * 0.9548976f - 1)) / 100;
    }

    public void start() {
        // Stop previous thread
        stop();
        // Start new one
        Thread t = new Thread(new VarioSoundPlayer(this));
        t.start();
        playbackThread = t;
    }

    public void stop() {
        // stop only interrupts the thread and does not wait for it to end.
        if (playbackThread != null)
            playbackThread.interrupt();
        playbackThread = null;
    }
}
