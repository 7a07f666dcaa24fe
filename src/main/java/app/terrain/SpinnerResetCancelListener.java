/*
 * When its dialog is cancelled, returns the spinner to its first entry; ThemeSelectListener
 * attaches it to the theme file picker.
 */
package app.terrain;

import android.content.DialogInterface;

import org.sollerel.BelraRo.ui.NDSpinner;

public final class SpinnerResetCancelListener implements DialogInterface.OnCancelListener {
    public final NDSpinner spinner;

    public SpinnerResetCancelListener(NDSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        spinner.setSelection(0);
    }
}
