/*
 * Reacts to a dialog being cancelled, with the action chosen by mode and the type of target
 * depending on it: an Activity, the quick messages editor, a View, a one-argument callback, or a
 * dispatch task whose owner is the MainActivity. A target of the wrong type for its mode fails
 * with ClassCastException.
 */
package org.sollerel.BelraRo.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.MainActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Object target;

    public CancelListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface it) {
        switch (mode) {
            case 0: {
                BaseActivity.closeApp((Activity) target, true);
                return;
            }
            case 1: {
                LiveUiQuickMsgsEditActivity activity = (LiveUiQuickMsgsEditActivity) target;
                // Ends edit mode and redraws only the row that was being edited.
                activity.editing = false;
                activity.adapter.notifyItemChanged(activity.selectedPosition);
                return;
            }
            case 2:
                ((View) target).setBackgroundResource(R.drawable.nav_comp_turnpointbg_view);
                return;
            case 3: {
                // the dialog ended without an answer: its waiting callback gets none
                ((kotlin.jvm.functions.Function1<Object, ?>) target).invoke(null);
                return;
            }
            case 4:
                ((MainActivity) ((belraro.dispatch.DispatchTask) target).owner).currentDialog = null;
                return;
            default:
                ((View) target).invalidate();
                return;
        }
    }
}
