/*
 * Toggles one of seven airspace check settings when a CheckedTextView is clicked. The index given
 * at construction picks the setting: 0 through 5 map to airspaceCheck0 through airspaceCheck5, and
 * any other value maps to airspaceCheck6. Every branch flips the view's current state, stores it
 * in AppConfig, then applies it to the view.
 */
package org.sollerel.BelraRo.config;

import android.view.View;
import android.widget.CheckedTextView;

public final class CheckedToggleListener implements View.OnClickListener {
    /**
     * Fixed for each instance; values below 0 or above 5 fall into the default branch.
     */
    public final int index;

    public final CheckedTextView checkBox;

    @Override
    public final void onClick(View view) {
        int index = this.index;
        CheckedTextView checkBox = this.checkBox;
        switch (index) {
            case 0: {
                int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                // The new value is taken from the view, not from AppConfig, so the view's state at
                // click time decides it; an unchecked box gives true.
                boolean checked = !checkBox.isChecked();
                AppConfig.airspaceCheck0.setValue(checked);
                // The setting is written before the view is updated, so both are equal once the
                // click finishes.
                checkBox.setChecked(checked);
                break;
            }
            case 1: {
                int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                boolean checked = !checkBox.isChecked();
                AppConfig.airspaceCheck1.setValue(checked);
                checkBox.setChecked(checked);
                break;
            }
            case 2: {
                int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                boolean checked = !checkBox.isChecked();
                AppConfig.airspaceCheck2.setValue(checked);
                checkBox.setChecked(checked);
                break;
            }
            case 3: {
                int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                boolean checked = !checkBox.isChecked();
                AppConfig.airspaceCheck3.setValue(checked);
                checkBox.setChecked(checked);
                break;
            }
            case 4: {
                int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                boolean checked = !checkBox.isChecked();
                AppConfig.airspaceCheck4.setValue(checked);
                checkBox.setChecked(checked);
                break;
            }
            case 5: {
                int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                boolean checked = !checkBox.isChecked();
                AppConfig.airspaceCheck5.setValue(checked);
                checkBox.setChecked(checked);
                break;
            }
            default: {
                // For example, an index of 6 or of 9 lands here and toggles airspaceCheck6.
                int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                boolean checked = !checkBox.isChecked();
                AppConfig.airspaceCheck6.setValue(checked);
                checkBox.setChecked(checked);
                break;
            }
        }
    }

    public CheckedToggleListener(CheckedTextView checkedTextView, int index) {
        this.index = index;
        this.checkBox = checkedTextView;
    }
}
