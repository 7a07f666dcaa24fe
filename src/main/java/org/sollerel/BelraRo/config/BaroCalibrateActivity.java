/*
 * Lets the user tune the barometer filter value with a seek bar and shows live calibration
 * readings. onCreate takes the fix filter from TrackService and creates fresh calibration state,
 * sample buffers and a 20 s time window. It then wires up the views and applies the stored filter
 * setting to both the text and the seek bar. The activity registers itself on the fix filter only
 * between onResume and onPause.
 */
package org.sollerel.BelraRo.config;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.info.AltitudeInfo;
import org.sollerel.BelraRo.info.CalibrationState;
import org.sollerel.BelraRo.info.TimedValueBuffer;
import org.sollerel.BelraRo.info.TimeWindow;

public class BaroCalibrateActivity extends BaseActivity {

    public AltitudeInfo infoHolder;
    public CalibrationState calibrationState;
    public TimedValueBuffer altitudeStats;
    public TimedValueBuffer pressureStats;
    public TimeWindow recentWindow;

    public TextView pressureText, altitudeText, varianceText, frequencyText, percentText, liftText;
    public BaroCalibrateGraphView graph;
    public SeekBar filterSeekBar;

    public static final int MODE_NONE = 0;

    /**
     * Stores the value as sigma, resets the offset to 0 and leaves percentText showing the value
     * with four decimals.
     */
    public final void setCalibrationValue(double value) {
        calibrationState.sigma = value;
        Math.sqrt(value);
        calibrationState.offset = 0.0;
        int progress = valueToProgress(value);
        percentText.setText(String.format("%d %%", progress * 100 / 10000));
        percentText.setText(String.format("%.4f", value));
    }

    /**
     * Maps a filter value to a seek bar position in 0..10000 as (1 - (value - 0.005) / 0.995)^10.
     * For example, 1.0 gives 0, 0.005 gives 10000, and 0.5 gives about 0.001 and so 10.
     */
    public static int valueToProgress(double value) {
        double progressDouble = Math.pow(1.0 - (value - 0.005f) / 0.995f, 10.0);
        if (Double.isNaN(progressDouble) || progressDouble < 0)
            progressDouble = 0;
        // Values below 0.005 push the base above 1 and clamp to 10000, and NaN becomes 0.
        if (progressDouble > 1)
            progressDouble = 1;
        return (int) Math.round(progressDouble * 10000);
    }

    public long lastSampleTime;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.initActivity(this);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.prefSensorsBarometerCalibrationTitle);
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.preferences_baro_calibrate);
        infoHolder = TrackService.fixProcessor.getFixFilter();
        calibrationState = new CalibrationState();
        altitudeStats = new TimedValueBuffer();
        pressureStats = new TimedValueBuffer();
        recentWindow = new TimeWindow(20000L);

        graph = (BaroCalibrateGraphView) findViewById(R.id.graphAltitude);
        pressureText = (TextView) findViewById(R.id.pressure);
        altitudeText = (TextView) findViewById(R.id.altitude);
        varianceText = (TextView) findViewById(R.id.variance);
        frequencyText = (TextView) findViewById(R.id.frequency);
        percentText = (TextView) findViewById(R.id.percent);
        liftText = (TextView) findViewById(R.id.lift);
        filterSeekBar = (SeekBar) findViewById(R.id.filter);

        PreferenceEntry filterPref = AppConfig.filterSetting;
        // The stored setting is a Float and is widened to double for the calibration state.
        setCalibrationValue(((Float) filterPref.getValue()).floatValue());

        // A maximum of 10000 matches the range that valueToProgress returns.
        filterSeekBar.setMax(10000);
        filterSeekBar.setProgress(BaroCalibrateActivity.valueToProgress(((Float) filterPref.getValue()).floatValue()));
        filterSeekBar.setOnSeekBarChangeListener(new BaroFilterSeekBarListener(this));
    }

    @Override
    public final void onPause() {
        // The fix filter's back-reference is set in onResume and cleared here, so it points at
        // this activity only while the activity is in the foreground.
        infoHolder.baroCalibrateActivity = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        AppConfig.resumeActivity(this);
        infoHolder.baroCalibrateActivity = this;
        super.onResume();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handler runs first, but its result is ignored; only home is reported as
        // handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }
}
