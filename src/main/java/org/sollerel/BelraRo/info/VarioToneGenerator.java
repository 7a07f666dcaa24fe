/*
 * Built-in tone strategy: the climb rate is clamped to -6 to 8 m/s. At or above sensitivity, beeps
 * get faster and higher with climb; just above -0.5 m/s and below lastAverage it waits 0.3 s, and
 * between threshold and sensitivity it waits 0.05 s. The rest plays a double low beep or a falling
 * sink pair, then idles up to 1 s. phase counts plain beeps between accented ones.
 */
package org.sollerel.BelraRo.info;

public final class VarioToneGenerator implements ToneGenerator {
  public final VarioAudioPlayer state;
  public int phase = 0;

  @Override
  public final void emit(
      final double climbRate,
      final PlaySoundReference player) {
    final VarioAudioPlayer source = this.state;
    final double vz = Math.max(Math.min(climbRate, 8.0), -6.0);
    if (vz >= source.sensitivity) {
      // vz 4 gives pct 0.5, gap 1 / 3.5 - 0.1 ≈ 0.186 s and 990 Hz; vz 8 gives a 0.1 s gap and
      // 1320 Hz.
      final double pct = vz / 8.0;
      final double gap = 1.0 / (2.0 + pct * 3.0) - 0.1;
      final double freq = 660.0 + pct * 660.0;
      VarioTone item;
      if (this.phase == 0) {
        // With smoothing on and lastAverage at least 0.5, an accented beep (variant 3) starts a
        // run, and phase is set to round(lastAverage) - 1 plain beeps; 2.6 gives 2.
        if (source.lastAverage >= 0.5 && source.useSmoothing) {
          this.phase = ((int) (float) Math.rint(source.lastAverage)) - 1;
          item = new VarioTone(1, freq, 0.1, 3);
        } else {
          item = new VarioTone(1, freq, 0.1, 2);
        }
      } else {
        this.phase = this.phase - 1;
        item = new VarioTone(1, freq, 0.1, 2);
      }
      player.play(item);
      player.play(new ScalarSample(gap));
    } else if (source.volumeUp > 0f && vz > -0.5 && vz < source.lastAverage) {
      player.play(new ScalarSample(0.3));
    } else if (!(vz <= source.threshold || source.volumeUp > 0f && vz > -0.5)) {
      player.play(new ScalarSample(0.05));
      this.phase = 0;
    } else {
      final double used;
      if (vz > source.threshold) {
        player.play(new VarioTone(2, 330.0, 0.1, 2));
        player.play(new ScalarSample(0.3));
        player.play(new VarioTone(2, 330.0, 0.1, 2));
        used = 0.5;
      } else {
        final double depth = -vz;
        final int steps = (int) (depth * 2.0);
        // Pitch drops a semitone per 0.5 m/s: vz -3 gives 6 steps, 660 / 2^0.5 ≈ 466.7 Hz lasting
        // 0.1 + 1.2 / 6 = 0.3 s.
        final double sinkFreq = 660.0 / Math.pow(2.0, steps / 12.0);
        final double sinkDur = 0.1 + (depth * 0.4) / 6.0;
        player.play(new VarioTone(1, 660.0, 0.1, 1));
        player.play(new ScalarSample(0.3));
        player.play(new VarioTone(1, sinkFreq, sinkDur, 1));
        used = sinkDur + 0.4;
      }
      this.phase = 0;
      // Fills the rest of 1 s after the beeps (0.3 s for that sink), stopping early when lastValue
      // exceeds sensitivity.
      for (double idle = 1.0 - used; idle > 0.0; idle -= 0.05) {
        player.play(new ScalarSample(0.05));
        if (source.lastValue > source.sensitivity) {
          break;
        }
      }
    }
  }

  public VarioToneGenerator(final VarioAudioPlayer source) {
    this.state = source;
  }
}
