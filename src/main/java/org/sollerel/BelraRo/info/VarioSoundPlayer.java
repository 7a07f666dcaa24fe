/*
 * A Runnable that streams 16-bit mono PCM at 22050 Hz to an AudioTrack. run loops until
 * interrupted: while the shared VarioAudioPlayer has no climb value it writes silence and optional
 * falling beeps. Otherwise it has player.generator emit tones through a PlaySoundReference built
 * on this object. playItem writes pauses from bufferA and builds each tone in bufferB. The track
 * is stopped and released once the loop ends.
 */
package org.sollerel.BelraRo.info;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import org.sollerel.BelraRo.events.DebugFlags;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

public final class VarioSoundPlayer implements Runnable {
  public final VarioAudioPlayer source;
  public final AudioTrack track;

  public VarioSoundPlayer(final VarioAudioPlayer source) {
    this.source = source;

    final int sampleRate = 22050;
    final int channelMask = AudioFormat.CHANNEL_OUT_MONO;
    final int bytesPerSample = 2;

    // Minimum buffer in bytes; at 2 bytes a sample, 4096 bytes is 4096 / 44100 ≈ 0.093 s, which is
    // logged and used as buffer size.
    final int latency = AudioTrack.getMinBufferSize(
        sampleRate, channelMask, AudioFormat./*encoding*/ENCODING_PCM_16BIT);
    final String latencyMsg = String.format(
        "Vario Sound: latency: %f sec", latency / (double) (sampleRate * bytesPerSample));
    Logger.logInfoTagged("VarioSound", latencyMsg);

    // API 23 and up builds the track with attributes; older versions use the stream constructor.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      final AudioAttributes attrs = new AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_GAME)
          .setContentType(AudioAttributes./*contentMusic*/CONTENT_TYPE_MUSIC)
          .build();

      final AudioFormat format = new AudioFormat.Builder()
          .setEncoding(AudioFormat./*encoding*/ENCODING_PCM_16BIT)
          .setSampleRate(sampleRate)
          .setChannelMask(channelMask)
          .build();

      this.track = new AudioTrack.Builder()
          .setAudioAttributes(attrs)
          .setAudioFormat(format)
          .setBufferSizeInBytes(latency)
          .build();
    } else {
      this.track = new AudioTrack(AudioManager.STREAM_MUSIC,
          sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT,
          latency, AudioTrack./*modeStreaming*/MODE_STREAM);
    }
  }

  public final void playItem(final SampleBase drawable) {
    if (drawable instanceof ScalarSample) {
      // value is seconds: 0.3 s writes 6615 entries of bufferA, which must be at least that long.
      final int delay = (int) (22050 * drawable.value);
      this.track.write(this.source.bufferA, 0, delay);
      return;
    }
    if (!(drawable instanceof TypedSample)) {
      return;
    }
    final TypedSample note = (TypedSample) drawable;
    {
      final float volume;
      // Kind 1 plays at volumeDown and kind 2 at volumeUp; any other kind throws.
      switch (note.kind - 1) {
        case 0:
          volume = this.source.volumeDown;
          break;
        case 1:
          volume = this.source.volumeUp;
          break;
        default:
          throw new NoWhenBranchMatchedException();
      }
      this.track.setVolume(volume);
      Pair res;
      // A start pitch in tag that differs from the target weight makes an exponential sweep with
      // beta = ln(weight / start) / duration, and the duration is recomputed from the sweep.
      if (note.tag != null && note.tag.doubleValue() != note.weight) {
        final double startFreq = note.tag;
        final double weight = note.weight;
        final double beta = Math.log(weight / startFreq) / drawable.value;
        final ExponentialDecayLambda sweep = new ExponentialDecayLambda(startFreq, beta);
        final double steps = Math.log(
            ((Math.max(1.0, Math.rint(((Number) sweep.invoke(drawable.value)).doubleValue()))
                * beta) + startFreq) / startFreq) / beta;
        res = new Pair(steps, sweep);
      } else {
        // A constant tone is rounded to whole cycles, at least one: 0.05 s at 1047.68 Hz gives 52
        // cycles, 0.04963 s.
        final double freq = note.weight;
        final double steps2 = Math.max(Math.rint(drawable.value * freq) / freq,
            1.0 / freq);
        res = new Pair(steps2, new FrequencyScaleLambda(freq));
      }
      final double soundDuration = ((Number) res.getFirst()).doubleValue();
      final Function1 omega = (Function1) res.getSecond();
      // Seconds to samples: 0.1 s is 2205.
      final int sampleCount = (int) (soundDuration * 22050);
      int lo = 0;
      short[] data;
      while (true) {
        data = this.source.bufferB;
        if (lo >= sampleCount) {
          break;
        }
        final int index = note.index;
        // The result is used as phase in cycles: sine of 2π times it, and its fraction for the
        // square part.
        final double currentFreqHz = ((Number) omega.invoke(lo / 22050.0)).doubleValue();
        final double rawAmplitude;
        double sample;
        // Index 0 mixes sines at 1/4, 1/2, 1 and 2 times the phase with a square, peaks summing to
        // 28500; 1 and 3 are a 30000 sine; 2 is a 10000 square plus a 20000 sine, so every sum
        // fits a short.
        switch (index) {
          case 0:
            rawAmplitude = (3000.0 * Math.sin(2.0 * Math.PI * (currentFreqHz / 4)))
                + (3000.0 * Math.sin(2.0 * Math.PI * (2.0 * currentFreqHz)))
                + (7500.0 * Math.sin(2.0 * Math.PI * (currentFreqHz / 2)))
                + (10000.0 * (currentFreqHz % 1.0 < 0.5 ? 1.0 : -1.0))
                + (5000.0 * Math.sin(2.0 * Math.PI * (currentFreqHz)));
            break;
          case 1:
            sample = 30000.0;
            rawAmplitude = sample * Math.sin(2.0 * Math.PI * (currentFreqHz));
            break;
          case 2:
            rawAmplitude = 10000.0 * (currentFreqHz % 1.0 < 0.5 ? 1.0 : -1.0)
                + 20000.0 * Math.sin(2.0 * Math.PI * (currentFreqHz));
            break;
          case 3:
            sample = 30000.0;
            rawAmplitude = sample * Math.sin(2.0 * Math.PI * (currentFreqHz));
            break;
          default:
            throw new NoWhenBranchMatchedException();
        }
        data[lo] = (short) rawAmplitude;
        if (index != 4) {
          // Fade in and out over the first and last 5 % of the tone
          final double position = (double) lo / sampleCount;
          Double soft = null;
          if (position < 0.05) {
            soft = Double.valueOf(position / 0.05);
          } else if (position > 0.95) {
            soft = Double.valueOf(Math.abs(position - 1.0) / 0.05);
          }
          if (soft != null) {
            final double amp = (Math.exp(soft.doubleValue() * this.source.log2Value) - 1);
            data[lo] = (short) (data[lo] * amp);
          }
        }
        lo++;
      }
      // Only sampleCount entries are written, so bufferB must hold at least that many.
      this.track.write(data, 0, sampleCount);
    }
  }

  @Override
  public void run() {
    final VarioAudioPlayer player = this.source;
    final AudioTrack audio = this.track;
    // Playback starts before any write, so the writes below stream out directly.
    audio.play();
    try {
      while (!Thread.interrupted()) {
        final float climb = player.lastValue;
        if (Float.isNaN(climb)) {
          // No vario value: write silence, at most 60 half-second chunks
          int i = 60;
          // Each chunk is 11025 samples, 0.5 s, so at most 30 s; it ends early once a value
          // arrives.
          while (Float.isNaN(player.lastValue) && i > 0) {
            i--;
            audio.write(player.bufferA, 0, 11025);
          }
          // Checked again after the silence, so an interrupt during it ends the loop.
          if (Thread.interrupted()) {
            break;
          }
          // Sound stops altogether once no active TrackService remains.
          final TrackService service = TrackService.instance;
          if (!(service != null && service.isActive)) {
            break;
          }
          // Descending beeps while vario data stay missing
          if (Float.isNaN(player.lastValue)
              && (Boolean) AppConfig.noVarioDataSound.getValue()) {
            // Four falling 0.05 s tones with 0.03 s gaps, repeated while data stay missing.
            this.playItem(new VarioTone(1, 1320.0, 0.05, 2));
            this.playItem(new ScalarSample(0.03));
            this.playItem(new VarioTone(1, 1047.6846942990117, 0.05, 2));
            this.playItem(new ScalarSample(0.03));
            this.playItem(new VarioTone(1, 880.9943037522227, 0.05, 2));
            this.playItem(new ScalarSample(0.03));
            this.playItem(new VarioTone(1, 740.8249518841862, 0.05, 2));
            this.playItem(new ScalarSample(0.03));
          }
          continue;
        }
        // With the player disabled but sound on while not flying, it writes 1 s of silence per
        // pass.
        if (!player.enabled
            && player.soundEnabled
            && !DebugFlags.isFlying) {
          this.playItem(new ScalarSample(1.0));
          continue;
        }
        // A fresh PlaySoundReference on each pass.
        player.generator.emit(climb, new PlaySoundReference(this));
      }
    } catch (final Exception e) {
      // Any exception ends the loop after logging; the track is still stopped and released below.
      Logger.logVerboseException(e);
    }
    audio.stop();
    audio.release();
  }
}
