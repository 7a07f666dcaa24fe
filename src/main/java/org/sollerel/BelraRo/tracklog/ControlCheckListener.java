/*
 * Copies a checkbox's checked state into the option it is bound to and clears any error shown on
 * that box; the option field must be set before the first change event.
 */
package org.sollerel.BelraRo.tracklog;

import android.widget.CompoundButton;

public final class ControlCheckListener implements CompoundButton.OnCheckedChangeListener {
    public SolleRelUploadActivity.ControlOptionResponse option;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.option.selected = z;
        compoundButton.setError(null);
    }
}
