/*
 * Stores the value of the selected spinner entry in one of four AppConfig settings chosen by kind.
 * Kinds 0 to 2 map to the first three settings, and any other kind maps to the fourth.
 */
package org.sollerel.BelraRo.config;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public SpinnerSelectionListener(int kind) {
        this.kind = kind;
    }

    public final int kind;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (kind) {
            case 0 -> {
                // Spinner items must be SpinnerEntry instances, or this cast throws.
                AppConfig.firstSpinnerSetting.set(((SpinnerEntry) parent.getItemAtPosition(pos)).value);
            }
            case 1 -> {
                AppConfig.secondSpinnerSetting.set(((SpinnerEntry) parent.getItemAtPosition(pos)).value);
            }
            case 2 -> {
                AppConfig.thirdSpinnerSetting.set(((SpinnerEntry) parent.getItemAtPosition(pos)).value);
            }
            default -> {
                AppConfig.fourthSpinnerSetting.set(((SpinnerEntry) parent.getItemAtPosition(pos)).value);
            }
        }
    }

    /**
     * When the selection clears, the stored setting stays as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
