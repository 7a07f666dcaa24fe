/*
 * Shows the acoustic vario settings screen and keeps its summaries and enabled states in step with
 * the stored values. onCreate loads the preference XML, finds each preference by its setting's
 * name, attaches the advanced button's click handler and runs updateSummaries once. Between
 * onResume and onPause the activity listens for preference changes, and every change reruns
 * updateSummaries, which reads all values from AppConfig rather than from the changed key.
 */
package org.sollerel.BelraRo.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;

public class AcousticVarioActivity extends PreferencesActivityAppCompatInjector implements SharedPreferences.OnSharedPreferenceChangeListener {
    public FloatPreference liftBeepDelay;
    public FloatPreference liftThreshold;
    public CheckBoxPreference acousticVarioEnabled;
    public VolumePreference liftVolume;

    public Preference advancedButton;
    public CheckBoxPreference silentWhenFlat;
    public CheckBoxPreference liftSoundEnabled;
    public FloatPreference sinkBeepDelay;
    public FloatPreference sinkThreshold;
    public CheckBoxPreference sinkSoundEnabled;
    public VolumePreference sinkVolume;

    public final void updateSummaries() {
        int v = (Integer) AppConfig.liftVolumeSetting.getValue();
        // A volume of 0 shows the muted string, and any other value shows as a percent, e.g. 75
        // gives "75%".
        this.liftVolume.setSummary(v == 0 ? this.getString(R.string.prefSensorsAcousticVarioVolumeMuted) : String.format("%d%%", v));
        v = (Integer) AppConfig.sinkVolumeSetting.getValue();
        this.sinkVolume.setSummary(v == 0 ? this.getString(R.string.prefSensorsAcousticVarioVolumeMuted) : String.format("%d%%", v));

        liftThreshold.setSummary(UnitFormatter2.verticalSpeedFormatter.format(((Float) AppConfig.liftThresholdSetting.getValue()).floatValue(), false));
        // The sink threshold is negated for display, so a stored 1.5 is passed to
        // verticalSpeedFormatter as -1.5.
        sinkThreshold.setSummary(UnitFormatter2.verticalSpeedFormatter.format(-((Float) AppConfig.sinkThresholdSetting.getValue()).floatValue(), false));

        // Beep delays are stored in seconds and converted to milliseconds before formatting to
        // tenths, e.g. 0.25 becomes 250.
        liftBeepDelay.setSummary(UnitFormatter2.formatDurationTenths((long) (((Float) AppConfig.liftBeepDelaySetting.getValue()).floatValue() * 1000.0F)));
        sinkBeepDelay.setSummary(UnitFormatter2.formatDurationTenths((long) (((Float) AppConfig.sinkBeepDelaySetting.getValue()).floatValue() * 1000.0F)));

        // Either a baro source or a GPS source must be on for the sound settings below to be
        // editable.
        boolean alternativeVarioActive = (Boolean) AppConfig.baroSourceSetting.getValue() || (Boolean) AppConfig.gpsSourceSetting.getValue();
        boolean acousticVarioActive = (Boolean) AppConfig.acousticVarioSetting.getValue();
        boolean advancedButtonActive = (Boolean) AppConfig.advancedButtonSetting.getValue();

        // The master checkbox also stays enabled while the vario is on with neither source, so it
        // can still be unchecked.
        acousticVarioEnabled.setEnabled(alternativeVarioActive || acousticVarioActive);
        liftVolume.setEnabled(alternativeVarioActive);
        liftThreshold.setEnabled(alternativeVarioActive);
        sinkThreshold.setEnabled(alternativeVarioActive);
        liftBeepDelay.setEnabled(alternativeVarioActive);
        sinkBeepDelay.setEnabled(alternativeVarioActive);
        sinkSoundEnabled.setEnabled(alternativeVarioActive);
        silentWhenFlat.setEnabled(alternativeVarioActive);

        // Disable lift sound if advanced option enabled
        liftSoundEnabled.setEnabled(alternativeVarioActive && !advancedButtonActive);

        sinkVolume.setEnabled(alternativeVarioActive);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.initActivity(this);
        addPreferencesFromResource(R.xml.preferences_acoustic_vario);
        PreferenceGroup prefSet = getPreferenceScreen();

        // Each cast must match the preference type declared for the same key in
        // preferences_acoustic_vario, or onCreate throws ClassCastException.
        acousticVarioEnabled = (CheckBoxPreference) prefSet.findPreference(AppConfig.acousticVarioSetting.name);

        liftVolume = (VolumePreference) prefSet.findPreference(AppConfig.liftVolumeSetting.name);
        sinkVolume = (VolumePreference) prefSet.findPreference(AppConfig.sinkVolumeSetting.name);

        liftThreshold = (FloatPreference) prefSet.findPreference(AppConfig.liftThresholdSetting.name);
        sinkThreshold = (FloatPreference) prefSet.findPreference(AppConfig.sinkThresholdSetting.name);

        sinkSoundEnabled = (CheckBoxPreference) prefSet.findPreference(AppConfig.sinkSoundSetting.name);

        liftBeepDelay = (FloatPreference) prefSet.findPreference(AppConfig.liftBeepDelaySetting.name);
        sinkBeepDelay = (FloatPreference) prefSet.findPreference(AppConfig.sinkBeepDelaySetting.name);

        liftSoundEnabled = (CheckBoxPreference) prefSet.findPreference(AppConfig.liftSoundSetting.name);

        advancedButton = prefSet.findPreference(AppConfig.advancedButtonSetting.name);

        silentWhenFlat = (CheckBoxPreference) prefSet.findPreference(AppConfig.silentWhenFlatSetting.name);

        this.advancedButton.setOnPreferenceClickListener(new PreferenceClickHandler(this, 12));

        // Summaries are filled here once because change notifications only arrive after onResume
        // registers the listener.
        updateSummaries();
    }

    @Override
    public final void onPause() {
        // Unregistering on pause keeps changes made while the screen is in the background from
        // rerunning updateSummaries.
        AppConfig.removePrefListener(this);
        super.onPause();

    }

    @Override
    public final void onResume() {
        super.onResume();
        AppConfig.addPrefListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }
}
