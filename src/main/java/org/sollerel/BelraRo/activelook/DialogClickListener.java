/*
 * Handles dialog button presses by mapping an action code, fixed at construction, to one effect.
 * The effect is one of: nothing, dismissing or cancelling the dialog, asking the running track
 * service's glass manager to resend layouts, posting a back-press event on the default EventBus,
 * or setting one of two hint flags in AppConfig.
 */
package org.sollerel.BelraRo.activelook;

import android.content.DialogInterface;

import org.greenrobot.eventbus.EventBus;

import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.maps.MapsActivity;

// Shared dialog button handler; the action code selects what the pressed button does.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Codes with no case, such as 3, 4, 6, negatives or anything above 27, make onClick do
     * nothing. Codes 0 to 2, 12 to 14, 25 and 26 do nothing too.
     */
    public final int action;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            // Dismiss codes (5, 7 to 9, 21, 23) only close the dialog. Cancel codes (10, 15, 18 to
            // 20, 22, 24) also run any cancel listener set on the dialog before it closes.
            case 5:
                dialog.dismiss();
                return;
            case 7:
                dialog.dismiss();
                return;
            case 8:
                dialog.dismiss();
                return;
            case 9:
                dialog.dismiss();
                return;
            case 10:
                dialog.cancel();
                return;
            case 11:
                // Needs TrackService.instance to be set when the button is pressed. This branch
                // does not close the dialog itself.
                TrackService.instance.glassManager.resendGlassLayouts();
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                return;
            case 15:
                dialog.cancel();
                return;
            case 16:
                // The back press is not done here. It is posted as an event on the default bus for
                // whichever subscriber handles MapsActivity.CallSuperBackPressed.
                EventBus.getDefault().post(new MapsActivity.CallSuperBackPressed());
                return;
            case 17:
                // Marks the hint as dismissed by setting the config flag to true. Code 27 does the
                // same for the task-to-waypoint hint.
                AppConfig.hintDismissed.set(Boolean.TRUE);
                return;
            case 18:
                dialog.cancel();
                return;
            case 19:
                dialog.cancel();
                return;
            case 20:
                dialog.cancel();
                return;
            case 21:
                dialog.dismiss();
                return;
            case 22:
                dialog.cancel();
                return;
            case 23:
                dialog.dismiss();
                return;
            case 24:
                dialog.cancel();
                return;
            case 25:
                return;
            case 26:
                return;
            case 27:
                AppConfig.taskToWaypointHintDismissed.set(Boolean.TRUE);
                return;
        }
    }
    public DialogClickListener(int action) {
        this.action = action;
    }
}
