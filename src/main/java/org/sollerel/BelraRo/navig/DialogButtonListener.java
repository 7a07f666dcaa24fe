/*
 * Handles a dialog button press according to the kind fixed at construction, without looking at
 * which button was pressed. Kinds 4 to 7 act on the dialog; the other kinds return without closing
 * it.
 */
package org.sollerel.BelraRo.navig;

import android.content.DialogInterface;

import java.util.HashMap;

import org.sollerel.BelraRo.events.DebugFlags;
import app.pageedit.PageSetView;

import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.ui.DownloadFileAdapter;
import org.sollerel.BelraRo.ui.DownloadMapActivity;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.util.AppUtils;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kinds 2, 3, 8 and 9 only read a static value into a local. Kinds not listed, such as 0
        // and 1, do nothing.
        switch (this.kind) {
            case 2:
                int defaultIndex = DownloadMapActivity.defaultIndex;
                return;
            case 3:
                int defaultValue = DownloadFileAdapter.DEFAULT_VALUE;
                return;
            case 4:
                MainActivity _this4 = MainActivity.instance;
                dialog.dismiss();
                return;
            case 5:
                MainActivity _this5 = MainActivity.instance;
                dialog.dismiss();
                return;
            case 6:
                // Turns on the tracking state and reapplies the debug flags before closing, so
                // both are in place when the dialog goes away.
                TrackService.state.setEnabled(true);
                DebugFlags.apply();
                dialog.dismiss();
                return;
            case 7:
                // Uses cancel rather than dismiss, so a cancel listener registered on the dialog
                // runs as well.
                dialog.cancel();
                return;
            case 8:
                int no_index = PageSetView.NO_INDEX;
                return;
            case 9:
                HashMap cache = AppUtils.cache;
                return;
        }
    }

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }
}
