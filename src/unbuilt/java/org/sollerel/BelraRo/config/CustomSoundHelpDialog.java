package org.sollerel.BelraRo.config;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.DialogClickListener;

public final class CustomSoundHelpDialog extends androidx.fragment.app.n_2 {

    public static final int DEFAULT_CODE = 0;

    @Override
    public final Dialog f0(Bundle savedInstanceState) {
        FragmentActivity activity = h();
        androidx.appcompat.app.k_2 dialog = null;
        if (activity != null) {
            androidx.appcompat.app.j_2 builder = new androidx.appcompat.app.j_2(activity);
            builder.D(q().getText(R.string.customSoundHelp));
            builder.F(R.string.dlgOk, new DialogClickListener(5));
            dialog = builder.k();
        }
        if (dialog == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        return dialog;
    }
}
