/*
 * Keeps a control's answer in step with its spinner. A pick copies the chosen option's value and
 * marks only that option selected, and an empty selection clears both. Either way the activity
 * then recomputes alternatives from the updated response. The response field must be set before
 * the spinner fires.
 */
package org.sollerel.BelraRo.tracklog;

import android.view.View;
import android.widget.AdapterView;

public final class ControlSpinnerListener implements AdapterView.OnItemSelectedListener {
    public SolleRelUploadActivity.ControlResponse response;
    public final SolleRelUploadActivity activity;

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        SolleRelUploadActivity.ControlResponse controlResponse = this.response;
        // Position i indexes options directly, so the spinner's adapter must list the same options
        // in the same order.
        controlResponse.value = controlResponse.options[i].value;
        for (int i2 = 0; i2 < this.response.options.length; i2++) {
            this.response.options[i2].selected = i2 == i;
        }
        this.activity.updateAlternatives(this.response);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        this.response.value = null;
        for (int i = 0; i < this.response.options.length; i++) {
            this.response.options[i].selected = false;
        }
        this.activity.updateAlternatives(this.response);
    }

    public ControlSpinnerListener(SolleRelUploadActivity solleRelUploadActivity) {
        this.activity = solleRelUploadActivity;
    }
}
