/*
 * Profile-based tone strategy: climb rates outside the band between threshold and sensitivity play
 * the interpolated profile point as a tone plus pause. Inside the band, rates above -0.5 m/s and
 * at or above lastAverage get a double low beep, while others stay silent. lastFrequency carries
 * the previous pitch into the next tone.
 */
package org.sollerel.BelraRo.info;

// Tone generator driven by a vario sound profile
public final class ToneSource implements ToneGenerator {
  public final VarioProfileConfig config;
  public final VarioAudioPlayer source;
  public Double lastFrequency;

  public ToneSource(final VarioAudioPlayer source, final VarioProfileConfig config) {
    this.source = source;
    this.config = config;
  }

  @Override
  public final void emit(
      final double climbRate,
      final PlaySoundReference player) {
    final VarioAudioPlayer source = this.source;
    // Tones sound only outside the band from threshold to sensitivity.
    if (climbRate < source.threshold
        || climbRate > source.sensitivity) {
      // Profile point for this climb rate
      final VarioProfileConfigPoint pointData = this.config.interpolate(climbRate);
      final int gapMs = pointData.cycleMs;
      final int duty = pointData.duty;
      // This is seconds: cycleMs 500 and duty 50 give 500 * 50 / 100000 = 0.25 s of tone.
      final double dutyMs = (gapMs * duty) / 100000.0;
      final int targetHz = pointData.freq;
      if (dutyMs > 0.0) {
        // Duty 100 fills the whole cycle, so no pause follows.
        if (duty == 100) {
          player.play(
              new VarioTone(1, this.lastFrequency, targetHz, dutyMs,
                  0));
        } else {
          player.play(
              new VarioTone(1, this.lastFrequency, targetHz, dutyMs,
                  2));
          // Rest of the cycle: 0.5 - 0.25 = 0.25 s of silence.
          player.play(new ScalarSample((gapMs / 1000.0) - dutyMs));
        }
      } else {
        // Zero duty gives 0.1 s of silence.
        player.play(new ScalarSample(0.1));
      }
      // The pitch goes into the next tone only with alarmEnabled; otherwise null.
      this.lastFrequency = source.alarmEnabled
          ? Double.valueOf(targetHz)
          : null;
    } else if (source.volumeUp > 0f && climbRate > -0.5 && climbRate >= source.lastAverage) {
      // Two 330 Hz beeps 0.3 s apart, then waits in 0.05 s steps for about 0.5 s.
      player.play(new VarioTone(2, 330.0, 0.1, 2));
      player.play(new ScalarSample(0.3));
      player.play(new VarioTone(2, 330.0, 0.1, 2));
      // Waiting stops early once lastValue rises above sensitivity, so a new climb is heard at
      // once.
      for (double idle = 1.0 - 0.5; idle > 0.0; idle -= 0.05) {
        player.play(new ScalarSample(0.05));
        if (source.lastValue > source.sensitivity) {
          break;
        }
      }
      this.lastFrequency = null;
    } else {
      this.lastFrequency = null;
    }
  }
}
