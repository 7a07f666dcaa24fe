/*
 * Handles a dialog button for an activity, ignoring which button was pressed: mode 0 sends the
 * user to the app's details page in system settings, and any other mode closes the app; both then
 * finish the activity.
 */
package org.sollerel.BelraRo.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.DrawableUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity act;

    public DialogClickListener(Activity act, int mode) {
        this.mode = mode;
        this.act = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                try {
                    Intent myIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    myIntent.setData(Uri.fromParts("package", act.getPackageName(), null));
                    // With no history, the settings page is dropped from the back stack once left,
                    // and the activity finishes right after starting it; if starting fails, the
                    // error text is shown and the activity stays open.
                    myIntent.setFlags(myIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    act.startActivity(myIntent);
                    act.finish();
                } catch (Exception e) {
                    DrawableUtils.showMessage(act, e.getMessage(), false);
                }
                return;
            default:
                try {
                    BaseActivity.closeApp(act, true);
                    act.finish();
                } catch (Throwable e) {
                    Logger.logErrorException(e);
                }
                return;
        }
    }
};
