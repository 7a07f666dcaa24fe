package org.sollerel.BelraRo.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;

import com.google.android.gms.internal.mlkit_vision_barcode.wb_2;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.Unit;
import org.sollerel.BelraRo.util.UnitPreference;

public class UnitsActivity
        extends PreferencesActivityAppCompatInjector
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public ListPreference speedUnits;
    public ListPreference thermalUnits;
    public ListPreference varioUnits;
    public ListPreference pressureUnits;
    public ListPreference altitudeUnits;
    public ListPreference distanceUnits;
    public ListPreference temperatureUnits;

    public static void setEntriesFromUnits(ListPreference lp, Unit[][] units) {
        String entries[] = new String[units.length];
        String entryValues[] = new String[units.length];
        for (int i = 0; i < units.length; i++) {
            if (units[i].length == 1) {
                entries[i] = units[i][0].label;
                entryValues[i] = units[i][0].key;
            } else {
                entries[i] = units[i][0].label + ", " + units[i][1].label;
                entryValues[i] = units[i][0].key + "," + units[i][1].key;
            }
        }
        lp.setEntries(entries);
        lp.setEntryValues(entryValues);
    }

    public static void setSummaryFromUnits(ListPreference lp, Unit[] units) {
        if (units.length == 1) {
            lp.setSummary(units[0].label);
        } else {
            lp.setSummary(units[0].label + ", " + units[1].label);
        }
    }

    public final void updateSummaries() {
        setSummaryFromUnits(altitudeUnits, (Unit[]) AppSettings.unitsAltitude.getValue());
        setSummaryFromUnits(distanceUnits, (Unit[]) AppSettings.unitsDistance.getValue());
        setSummaryFromUnits(temperatureUnits, (Unit[]) AppSettings.unitsTemperature.getValue());
        setSummaryFromUnits(speedUnits, (Unit[]) AppSettings.unitsSpeed.getValue());
        setSummaryFromUnits(thermalUnits, (Unit[]) AppSettings.unitsThermalSpeed.getValue());
        setSummaryFromUnits(varioUnits, (Unit[]) AppSettings.unitsVario.getValue());
        setSummaryFromUnits(pressureUnits, (Unit[]) AppSettings.unitsPressure.getValue());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.setupActivity(this);

        addPreferencesFromResource(R.xml.preferences_units);

        altitudeUnits = (ListPreference) findPreference(AppSettings.unitsAltitude.key);
        distanceUnits = (ListPreference) findPreference(AppSettings.unitsDistance.key);
        temperatureUnits = (ListPreference) findPreference(AppSettings.unitsTemperature.key);
        speedUnits = (ListPreference) findPreference(AppSettings.unitsSpeed.key);
        thermalUnits = (ListPreference) findPreference(AppSettings.unitsThermalSpeed.key);
        varioUnits = (ListPreference) findPreference(AppSettings.unitsVario.key);
        pressureUnits = (ListPreference) findPreference(AppSettings.unitsPressure.key);

        setEntriesFromUnits(altitudeUnits, new Unit[][]{
            new Unit[]{UnitPreference.unitMeters, UnitPreference.unitKilometers},
            new Unit[]{UnitPreference.unitMiles},
            new Unit[]{UnitPreference.unitYards, UnitPreference.unitMiles}
        });
        setEntriesFromUnits(distanceUnits, new Unit[][]{
            new Unit[]{UnitPreference.unitMeters, UnitPreference.unitKilometers},
            new Unit[]{UnitPreference.unitMiles}
        });
        setEntriesFromUnits(temperatureUnits, new Unit[][]{
            new Unit[]{UnitPreference.unitMeters},
            new Unit[]{UnitPreference.unitFeet}
        });
        setEntriesFromUnits(speedUnits, new Unit[][]{
            new Unit[]{UnitPreference.unitMeters},
            new Unit[]{UnitPreference.unitFeet}
        });
        setEntriesFromUnits(thermalUnits, new Unit[][]{
            new Unit[]{UnitPreference.unitKmh},
            new Unit[]{UnitPreference.unitMps},
            new Unit[]{UnitPreference.unitMph},
            new Unit[]{UnitPreference.unitKnots}
        });
        setEntriesFromUnits(varioUnits, new Unit[][]{
            new Unit[]{UnitPreference.unitKmh},
            new Unit[]{UnitPreference.unitMps},
            new Unit[]{UnitPreference.unitMph},
            new Unit[]{UnitPreference.unitKnots}
        });
        setEntriesFromUnits(pressureUnits, new Unit[][]{
            new Unit[]{UnitPreference.unitMps},
            new Unit[]{UnitPreference.unitFtPerMin},
            new Unit[]{UnitPreference.unitHundredFtPerMin}
        });

        updateSummaries();
    }

    @Override
    public final void onPause() {
        AppSettings.unregisterListener(this);
        wb_2.a();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppSettings.registerListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }
}
