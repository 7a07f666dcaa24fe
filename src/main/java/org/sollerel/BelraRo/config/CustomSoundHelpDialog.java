/*
 * Builds the dialog that shows the custom sound help text with a single neutral OK button, using
 * the fragment's activity as the builder context.
 */
package org.sollerel.BelraRo.config;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.DialogClickListener;

public final class CustomSoundHelpDialog extends androidx.fragment.app.DialogFragment {

    public static final int DEFAULT_CODE = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        androidx.appcompat.app.AlertDialog dialog = null;
        if (activity != null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setMessage(getResources().getText(R.string.customSoundHelp));
            builder.setNeutralButton(R.string.dlgOk, new DialogClickListener(5));
            dialog = builder.create();
        }
        // dialog is null only when the fragment has no activity, as when it is detached, and then
        // creation fails with IllegalStateException.
        if (dialog == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        return dialog;
    }
}
