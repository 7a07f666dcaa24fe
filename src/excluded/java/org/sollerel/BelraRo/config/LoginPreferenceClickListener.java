/*
 * Handles a login preference click by showing a modal progress dialog and starting a background
 * thread that runs LoginRunnable with this listener and that dialog. LoginRunnable reads
 * resetOnFailure to decide whether a failed login turns live tracking off.
 */
package org.sollerel.BelraRo.config;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.Preference;

import org.sollerel.BelraRo.R;

public class LoginPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final PreferencesScreen screen;
    public final boolean resetOnFailure;

    public LoginPreferenceClickListener(PreferencesScreen ps, boolean resetOnFailure) {
        this.screen = ps;
        this.resetOnFailure = resetOnFailure;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The screen is cast to Context, so any PreferencesScreen used here must be one.
        ProgressDialog progressDialog = new ProgressDialog((Context)screen);
        progressDialog.setTitle(R.string.liveLoginProgressTitle);
        progressDialog.setMessage(this.screen.getResources().getString(R.string.liveLoginProgressMsg));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new LoginRunnable(this, progressDialog)).start();
        return true;
    }
}
