/*
 * Turns pressure readings and location fixes into altitudes and vertical speeds, feeds them to the
 * vario audio and to open sound or calibration screens, and adjusts QNH automatically. update
 * takes each pressure reading: it smooths it, converts it to a standard altitude, records it and
 * sets source to GPS_BARO or BARO. processSample takes each fix: it drops the baro state after 5 s
 * without a reading, estimates sea-level pressure for QNH, and swaps lastBaroAltitude into the
 * fix. verticalSpeed reads whichever history source selects. The lag fields stay 0 until
 * applySettings runs, and update divides by them.
 */
package org.sollerel.BelraRo.info;

import android.os.SystemClock;

import java.util.LinkedList;

import org.sollerel.BelraRo.events.DebugFlags;

import org.sollerel.BelraRo.AltSource;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.Stoppable;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.BaroCalibrateActivity;
import org.sollerel.BelraRo.config.PreferenceEntry;
import org.sollerel.BelraRo.config.PressureUpdateTask;
import org.sollerel.BelraRo.config.SoundCustomizationActivity;
import org.sollerel.BelraRo.config.SoundCustomizationUpdater;
import org.sollerel.BelraRo.util.Logger;

public final class AltitudeInfo {

  // Altitude sources
  private static final int SENSOR_GPS = 1;
  private static final int SENSOR_BARO = 2;
  private static final int SENSOR_GPS_BARO = 3;
  private static final int SENSOR_RACK = 4;

  /**
   * Null until update runs; update stores the smoothed pressure here, and processSample divides it
   * for sea-level pressure and copies it into fixes.
   */
  public Double lastBaroAltitude = null;
  /**
   * SystemClock.elapsedRealtime of the last accepted reading; processSample treats baro data older
   * than 5000 ms as gone.
   */
  public long lastBaroTime = 0;
  public SoundCustomizationActivity soundActivity = null;
  /**
   * Altitudes of valid fixes added by processSample; verticalSpeed reads them only when baroActive
   * is set and no baro source is in use.
   */
  public final TimeSeries baroSamples = new TimeSeries();
  public int baroLagMillis;
  /**
   * update sets GPS_BARO or BARO, while clearData and resetBaro set GPS; processSample and
   * verticalSpeed branch on this value.
   */
  public int source = SENSOR_GPS;
  /**
   * update adds each pressure-derived standard altitude here, and verticalSpeed reads it when
   * source is BARO or RACK.
   */
  public final TimeSeries gpsSamples = new TimeSeries();
  /**
   * Receives baro altitudes from update, and fix altitudes from processSample only while source is
   * GPS, so each source reaches it once.
   */
  public final SampleBuffer filter = new SampleBuffer();
  public int gpsLagMillis;
  /**
   * Fed only with GPS altitudes in update, then read back with each of the two lags.
   */
  public final AveragingWindow varioFilter =
      new AveragingWindow(100, 600);
  public VarioAudioPlayer varioSound = null;
  public boolean muted;  // suppresses vario sound updates
  public final CalibrationState pressureFilter = new CalibrationState();
  public boolean baroActive;
  public boolean useIgc = AppConfig.altitudeSource.getValue() == AltSource.IGC;

  public BaroCalibrateActivity baroCalibrateActivity = null;

  public boolean hasSignal;  // the GPS has a fix
  public boolean stopped;  // the fix source has been stopped
  public Stoppable sensorSource = null;  // the source feeding fixes and altitudes (e.g. IGC replay)

  public AltitudeInfo() {
    DebugFlags.init();
  }

  // update altimetric displays and readouts,
  // does nothing if IGC altitude source is active
  public final void update(final double pressure, final double altGps, final long timeMillis) {
    // With the IGC source, replayed data supplies altitude, so live readings are ignored;
    // lastBaroTime is not touched either.
    if (this.useIgc) {
      return;
    }
    // A zero pressure counts as no reading and changes no state.
    if (pressure == 0) {
      return;
    }
    final double pPressure = this.pressureFilter.smooth(pressure);
    final double altBaro = QnhManager.standardAltitude(pPressure);

    // Stamp read by processSample's 5 s staleness check.
    lastBaroTime = SystemClock.elapsedRealtime();

    gpsSamples.add(timeMillis, altBaro);
    this.lastBaroAltitude = pPressure;

    this.filter.add(timeMillis, altBaro);

    // NaN altGps means the reading came without a GPS altitude.
    if (!Double.isNaN(altGps)) {
      this.varioFilter.add(timeMillis, altGps);
      // Both averages come from the same GPS window and differ only in lag; they become lastValue
      // and lastAverage of the player.
      float gpsAverage = (float) this.varioFilter.averageAgo(this.gpsLagMillis);
      final float baroAverage = (float) this.varioFilter.averageAgo(this.baroLagMillis);

      // Fall back to live altitude when rolling average is not yet available
      if (Double.isNaN(gpsAverage)) {
        gpsAverage = (float) altGps;
      }
      if (!muted) {
        // The background player is fed only while no sound screen is open; an open screen gets the
        // values on its UI thread instead, unless its soundMode is 2.
        if (this.varioSound != null && this.soundActivity == null) {
          this.varioSound.lastValue = gpsAverage;
          this.varioSound.lastAverage = baroAverage;
        }
        if (this.soundActivity != null && this.soundActivity.soundMode != 2) {
          this.soundActivity.runOnUiThread(
              new SoundCustomizationUpdater(this.soundActivity, gpsAverage, baroAverage));
        }
      }

      this.source = SENSOR_GPS_BARO;
    } else {
      // No GPS altitude: vario from the baro altitude history
      final double gpsAverage = gpsSamples.valueAt(timeMillis - this.gpsLagMillis);
      final double baroAverage = gpsSamples.valueAt(timeMillis - this.baroLagMillis);
      // Only when history reaches back gpsLagMillis; baroAverage can still be NaN, which makes
      // varioBaro NaN.
      if (!Double.isNaN(gpsAverage)) {
        final float varioGps = (float) ((altBaro - gpsAverage) * 1000.0 / this.gpsLagMillis);
        final float varioBaro = (float) ((altBaro - baroAverage) * 1000.0 / this.baroLagMillis);
        if (!Double.isNaN(varioGps) && !this.muted) {
          if (this.varioSound != null && this.soundActivity == null) {
            this.varioSound.lastValue = varioGps;
            this.varioSound.lastAverage = varioBaro;
          }
          if (this.soundActivity != null && this.soundActivity.soundMode != 2) {
            this.soundActivity.runOnUiThread(
                new SoundCustomizationUpdater(this.soundActivity, varioGps, varioBaro));
          }
        }
        this.source = SENSOR_BARO;
      }
    }

    // The calibration screen receives the raw, unsmoothed pressure and its own standard altitude.
    if (this.baroCalibrateActivity != null) {
      final double altNative = QnhManager.standardAltitude(pressure);
      this.baroCalibrateActivity.runOnUiThread(
          new PressureUpdateTask(
              this.baroCalibrateActivity,
              pressure,
              altNative,
              timeMillis));
    }
  }

  public final SensorsLocation processSample(final SensorsLocation sample) {
    // Only sources built on baro readings can go stale; IGC is exempt because update returns early
    // there and lastBaroTime stays old.
    if (this.source != SENSOR_GPS && this.source != SENSOR_RACK) {
      if (SystemClock.elapsedRealtime() > lastBaroTime + 5000 && !this.useIgc) {
        Logger.logInfoTagged("AltitudeInfo", "Baro data is obsolete. Baro gone.");
        this.resetBaro();
      }
    }
    SensorsLocation processed = sample;
    final boolean hasGps = sample.isReal;
    final long time = sample.time;
    // Only update sets GPS_BARO or BARO, and it assigns lastBaroAltitude first, so the unboxing
    // below has a value.
    if (hasGps && (this.source == SENSOR_GPS_BARO || this.source == SENSOR_BARO)
        && !DebugFlags.isFlying) {
      // Inverts the barometric formula P0 = P / (1 - h / 44330.77)^5.255, with h capped at 44000 m
      // so the base stays positive; h = 1000 m gives P0 ≈ P * 1.127.
      final double seaLevelPressure = this.lastBaroAltitude
          / Math.pow(1 - Math.min(sample.altGps, 44000.0) / 44330.7692307692, 5.255);

      // Averaged sea-level pressure, used to adjust QNH automatically
      QnhManager.throttle.add(time, seaLevelPressure);
      if (!(Boolean) AppConfig.qnhFixed.getValue()
          && (Boolean) AppConfig.qnhAutoAdjust.getValue()) {
        final double avg = QnhManager.throttle.average();
        if (!Double.isNaN(avg)) {
          // Rounds avg / 100 to steps of 0.05: avg 101327 gives rint(20265.4) / 20 = 1013.25.
          final float qnh = (float) (Math.rint(avg / 5) / 20.0);
          final PreferenceEntry q = AppConfig.qnh;
          // The preference is written only when the rounded value changes.
          if (((Number) q.getValue()).floatValue() != qnh) {
            q.setValue(qnh);
          }
        }
      }
    }
    // Real fixes get the baro value while a baro source is active; with RACK, the fixes that are
    // not real get it instead.
    if (hasGps && (this.source == SENSOR_GPS_BARO || this.source == SENSOR_BARO)) {
      processed = SensorsLocation.copy(sample, 0, null, null
          , this.lastBaroAltitude, 0, 0, 32255);
    } else if (!hasGps && this.source == SENSOR_RACK) {
      processed = SensorsLocation.copy(sample, 0, null, null
          , this.lastBaroAltitude, 0, 0, 32255);
    }
    // baroActive marks that baroSamples holds data, which verticalSpeed checks before reading it.
    if (sample.isValid) {
      if (this.source == SENSOR_GPS) {
        this.filter.add(time, processed.altGps);
      }
      this.baroSamples.add(time, processed.altGps);
      this.baroActive = true;
    }
    return processed;
  }

  // Vertical speed over the given lag, NaN when there is no altitude data
  public final double verticalSpeed(final int lagMillis) {
    // GPS_BARO reads the averaging window directly, without a difference.
    if (!this.useIgc && this.source == SENSOR_GPS_BARO) {
      return this.varioFilter.averageAgo(lagMillis);
    }
    final TimeSeries source;
    if (this.source == SENSOR_BARO || this.source == SENSOR_RACK) {
      source = this.gpsSamples;
    } else if (this.baroActive) {
      source = this.baroSamples;
    } else {
      return Double.NaN;
    }
    // The rise over lagMillis in m/s: last 1200 m, 1180 m 3000 ms ago, gives 20 * 1000 / 3000 ≈
    // 6.67; a lagMillis of 0 divides by zero.
    return ((source.last() - source.valueAgo(lagMillis)) * 1000.0) / lagMillis;
  }

  /** The average climb rate over the last lagMillis (the glasses' vario widgets). */
  public final double getAverage(final int lagMillis) {
    return verticalSpeedOrZero(lagMillis);
  }

  /** The climb rate over the last lagMillis (the FANET status report). */
  public final double climbRate(final int lagMillis) {
    return verticalSpeedOrZero(lagMillis);
  }

  /**
   * Maps NaN to 0, so the display shows no climb when there is no data.
   */
  public final double verticalSpeedOrZero(final int lagMillis) {
    final double value = verticalSpeed(lagMillis);
    return Double.isNaN(value) ? 0.0 : value;
  }

  public final void applySettings() {
    // Vario sound
    final boolean soundActivity = (Boolean) AppConfig.varioSoundEnabled.getValue()
        && ((Boolean) AppConfig.varioSoundClimb.getValue()
            || (Boolean) AppConfig.varioSoundSink.getValue());
    // The player is created only once, while enabled, and reused afterwards; disabling stops it
    // and drops it, so it is built again later.
    if (soundActivity) {
      // On
      if (this.varioSound == null) {
        // Was Off
        final VarioProfileConfig profile = (VarioProfileConfig) AppConfig.varioProfile.getValue();
        this.varioSound = new VarioAudioPlayer(
            (Boolean) AppConfig.useCustomVarioProfile.getValue()
                ? profile
                : null,
            false);
        this.varioSound.start();
      }
      // Reload settings, the player may already be running
      this.varioSound.loadSettings();
    } else {
      // Off
      if (this.varioSound != null) {
        // Was On
        this.varioSound.stop();
      }
      this.varioSound = null;
    }

    // Lags
    this.gpsLagMillis = (int) ((Float) AppConfig.gpsLagSeconds.getValue() * 1000.0F);
    this.baroLagMillis = (int) ((Float) AppConfig.baroLagSeconds.getValue() * 1000.0F);

    final double sigma = (Float) AppConfig.pressureFilterSigma.getValue();
    this.pressureFilter.sigma = sigma;
    Math.sqrt(sigma);

    // Every settings reload sets the filter's offset back to 0.
    this.pressureFilter.offset = 0.0;

    this.useIgc = AppConfig.altitudeSource.getValue() == AltSource.IGC;
  }

  // Resets all altitude and vario state
  public final void clearData() {
    // Also clears QNH averaging, so the next QNH comes from new fixes only.
    this.varioFilter.reset();
    this.baroSamples.clear();
    this.gpsSamples.clear();
    // The pressure filter is only flagged here rather than cleared directly.
    this.pressureFilter.pendingReset = true;
    this.lastBaroTime = 0;
    this.lastBaroAltitude = null;
    this.source = SENSOR_GPS;
    this.muted = false;
    QnhManager.throttle.clear();

    // The list of filter is cleared while holding filter.lock.
    synchronized (this.filter.lock) {
      ((LinkedList) this.filter.items).clear();
    }
  }

  /**
   * Drops the baro source without clearing histories; the NaN values make VarioSoundPlayer write
   * silence.
   */
  public final void resetBaro() {
    this.source = SENSOR_GPS;
    this.lastBaroAltitude = null;
    if (this.varioSound != null) {
      this.varioSound.lastValue = Float.NaN;
      this.varioSound.lastAverage = Float.NaN;
    }
  }
}
