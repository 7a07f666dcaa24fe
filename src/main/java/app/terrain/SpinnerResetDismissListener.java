package app.terrain;

import android.content.DialogInterface;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.NDSpinner;

/**
 * Resets the spinner to the first entry if no theme file path has been chosen.
 */
public final class SpinnerResetDismissListener implements DialogInterface.OnDismissListener {
    public final NDSpinner spinner;

    public SpinnerResetDismissListener(NDSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // A stored value starting with "/" counts as a chosen file path. Otherwise dismissing
        // drops back to entry 0.
        if (!((String) AppConfig.vtmTheme.getValue()).startsWith("/"))
            spinner.setSelection(0);
    }
}
