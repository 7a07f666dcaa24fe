/*
 * Toggles one of three airspace switch settings on a click and enables or disables two dependent
 * controls to match. Index 0 selects airspaceSwitch0, index 1 selects airspaceSwitch1, and every
 * other index selects airspaceSwitch2.
 */
package org.sollerel.BelraRo.config;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Spinner;

public final class DependentToggleListener implements View.OnClickListener {
    public final int index;

    public final CheckedTextView checkBox;
    public final CheckedTextView dependentView;
    public final Spinner spinner;

    @Override
    public final void onClick(View view) {
        int index = this.index;
        Spinner spinner = this.spinner;
        CheckedTextView dependentView = this.dependentView;
        CheckedTextView checkBox = this.checkBox;
        switch (index) {
            case 0: {
                int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                // The flipped view state is stored, shown, then copied to the dependent view and
                // the spinner, so turning the switch off disables both.
                boolean checked = !checkBox.isChecked();
                AppConfig.airspaceSwitch0.setValue(checked);
                checkBox.setChecked(checked);
                dependentView.setEnabled(checked);
                spinner.setEnabled(checked);
                break;
            }
            case 1: {
                int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                boolean checked = !checkBox.isChecked();
                AppConfig.airspaceSwitch1.setValue(checked);
                checkBox.setChecked(checked);
                dependentView.setEnabled(checked);
                spinner.setEnabled(checked);
                break;
            }
            // Any index other than 0 or 1, such as 2 or 5, lands here.
            default: {
                int zero = AirspaceBehaviorFragment.ZERO_VALUE;
                boolean checked = !checkBox.isChecked();
                AppConfig.airspaceSwitch2.setValue(checked);
                checkBox.setChecked(checked);
                dependentView.setEnabled(checked);
                spinner.setEnabled(checked);
                break;
            }
        }
    }

    /**
     * Both dependent controls are dereferenced on every click, so neither may be null.
     */
    public DependentToggleListener(CheckedTextView checkedTextView, CheckedTextView checkedTextView2, Spinner spinner, int index) {
        this.index = index;
        this.checkBox = checkedTextView;
        this.dependentView = checkedTextView2;
        this.spinner = spinner;
    }
}
