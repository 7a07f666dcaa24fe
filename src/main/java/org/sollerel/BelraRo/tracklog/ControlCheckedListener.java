/*
 * Mirrors a checkbox into the shared response object: it clears any error on the box, then stores
 * the flag and a Y or N string.
 */
package org.sollerel.BelraRo.tracklog;

import android.widget.CompoundButton;

public final class ControlCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * This must be set before the first change, because onCheckedChanged writes to it without a
     * null check.
     */
    public SolleRelUploadActivity.ControlResponse response;

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        checkBox.setError(null);
        response.checked = checked;
        response.value = (checked ? "Y" : "N");
    }
}
