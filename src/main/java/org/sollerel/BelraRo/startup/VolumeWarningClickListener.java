/*
 * Click handler for the volume warning dialog: it resumes a waiting coroutine with TRUE for action
 * 0 and FALSE for any other action, and if the checkbox is ticked it first stores the choice in
 * AppConfig and shows a short confirmation message.
 */
package org.sollerel.BelraRo.startup;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.Arrays;

import kotlinx.coroutines.CancellableContinuation;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.DrawableUtils;

public final class VolumeWarningClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final CheckBox checkBox;
    public final CancellableContinuation continuation;
    public final int action;

    public VolumeWarningClickListener(CheckBox checkBox, Context context, CancellableContinuation cancellableContinuation, int action) {
        this.action = action;
        this.checkBox = checkBox;
        this.context = context;
        this.continuation = cancellableContinuation;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.action;
        Context context = this.context;
        CancellableContinuation cancellableContinuation = this.continuation;
        CheckBox checkBox = this.checkBox;
        switch (i) {
            case 0:
                // A ticked checkbox stores volumeWarningRemembered as true before resuming, so the
                // choice outlives this dialog.
                if (checkBox.isChecked()) {
                    AppConfig.volumeWarningRemembered.setValue(Boolean.TRUE);
                    // The message joins the two string resources with one space; for example
                    // strings "A" and "B" give "A B".
                    Object[] copyOf = {context.getString(R.string.mainVolumeWarningRememberYes), context.getString(R.string.mainVolumeWarningRememberChange2)};
                    String format = String.format("%s %s", Arrays.copyOf(copyOf, 2));
                    DrawableUtils.showMessage(context, format, false);
                }
                Boolean valueOf = Boolean.TRUE;
                // The awaiting coroutine receives TRUE; a CancellableContinuation that was already
                // cancelled ignores this value, and resuming it a second time throws.
                cancellableContinuation.resumeWith(valueOf);
                return;
            default:
                // Remembering a refusal also switches volumeAdjustEnabled off, which the accept
                // branch never changes.
                if (checkBox.isChecked()) {
                    AppConfig.volumeWarningRemembered.setValue(Boolean.TRUE);
                    AppConfig.volumeAdjustEnabled.setValue(Boolean.FALSE);
                    Object[] copyOf2 = {context.getString(R.string.mainVolumeWarningRememberNo), context.getString(R.string.mainVolumeWarningRememberChange2)};
                    String format2 = String.format("%s %s", Arrays.copyOf(copyOf2, 2));
                    DrawableUtils.showMessage(context, format2, false);
                }
                // Every action other than 0 resumes with FALSE, including values above 1.
                Boolean valueOf2 = Boolean.FALSE;
                cancellableContinuation.resumeWith(valueOf2);
                return;
        }
    }
}
