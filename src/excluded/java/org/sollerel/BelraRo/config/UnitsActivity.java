/*
 * Shows the unit settings as list preferences. onCreate binds each list to its AppConfig setting
 * by key, fills its choices from fixed rows of units, and writes summaries from the stored values.
 * While the activity is resumed it listens for preference changes and rewrites all seven summaries
 * on any change, so each summary follows the stored setting.
 */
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

    /**
     * Bound in onCreate by key lookup and null until then, so updateSummaries must not run before
     * onCreate.
     */
    public ListPreference speedUnits;
    public ListPreference thermalUnits;
    public ListPreference varioUnits;
    public ListPreference pressureUnits;
    public ListPreference altitudeUnits;
    public ListPreference distanceUnits;
    public ListPreference temperatureUnits;

    /**
     * Turns each row of units into one list choice. A one-unit row gives that unit's label and
     * key. A two-unit row joins the labels with ", " and the keys with "," so a row of units with
     * keys a and b is stored as "a,b". Units after the second in a row are ignored, and an empty
     * row throws ArrayIndexOutOfBoundsException.
     */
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

    /**
     * Uses the same label joining as setEntriesFromUnits, so the summary reads like the chosen
     * entry; the array must hold at least one unit.
     */
    public static void setSummaryFromUnits(ListPreference lp, Unit[] units) {
        if (units.length == 1) {
            lp.setSummary(units[0].label);
        } else {
            lp.setSummary(units[0].label + ", " + units[1].label);
        }
    }

    public final void updateSummaries() {
        // Each cast assumes the setting's getValue returns a Unit array and throws
        // ClassCastException otherwise.
        setSummaryFromUnits(altitudeUnits, (Unit[]) AppConfig.unitsAltitude.getValue());
        setSummaryFromUnits(distanceUnits, (Unit[]) AppConfig.unitsDistance.getValue());
        setSummaryFromUnits(temperatureUnits, (Unit[]) AppConfig.unitsTemperature.getValue());
        setSummaryFromUnits(speedUnits, (Unit[]) AppConfig.unitsSpeed.getValue());
        setSummaryFromUnits(thermalUnits, (Unit[]) AppConfig.unitsThermalSpeed.getValue());
        setSummaryFromUnits(varioUnits, (Unit[]) AppConfig.unitsVario.getValue());
        setSummaryFromUnits(pressureUnits, (Unit[]) AppConfig.unitsPressure.getValue());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.setupActivity(this);

        // The preferences must be inflated before findPreference, which otherwise returns null for
        // every key.
        addPreferencesFromResource(R.xml.preferences_units);

        altitudeUnits = (ListPreference) findPreference(AppConfig.unitsAltitude.key);
        distanceUnits = (ListPreference) findPreference(AppConfig.unitsDistance.key);
        temperatureUnits = (ListPreference) findPreference(AppConfig.unitsTemperature.key);
        speedUnits = (ListPreference) findPreference(AppConfig.unitsSpeed.key);
        thermalUnits = (ListPreference) findPreference(AppConfig.unitsThermalSpeed.key);
        varioUnits = (ListPreference) findPreference(AppConfig.unitsVario.key);
        pressureUnits = (ListPreference) findPreference(AppConfig.unitsPressure.key);

        // Entries are set before updateSummaries runs at the end, and a list shows a selection
        // only when its stored value equals one of these joined keys.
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
        // Unregistering before super.onPause pairs with the registration in onResume, so summaries
        // are refreshed only while the activity is in front.
        AppConfig.unregisterListener(this);
        wb_2.a();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppConfig.registerListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }
}
