/*
 * Handles two clicks on the live groups screen, selected by action. 0 opens a dialog asking for a
 * new group name, and any other value sends LiveInitRequest through the fragment's runAction. In
 * the dialog, a text watcher is attached to the input field and the OK button starts out disabled.
 */
package org.sollerel.BelraRo.live;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;

public final class GroupsClickListener implements View.OnClickListener {

    public final LiveGroupsFragment host;
    public final int action;


    @Override
    public final void onClick(View it) {
        LiveGroupsFragment host = this.host;
        switch (action) {
            case 0:
                int initialZero = LiveGroupsFragment.INITIAL_ZERO;
                Intrinsics.checkNotNullParameter(host, "this$0");
                Context context = host.getContext();
                Intrinsics.checkNotNull(context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.liveGroupNewName);
                Context inputContext = host.getContext();
                EditText input = new EditText(inputContext);
                // Input type 1 is InputType.TYPE_CLASS_TEXT, a plain text field.
                int type = 1;
                input.setInputType(type);
                builder.setView(input);
                org.sollerel.BelraRo.activelook.ClickActionListener okListener = new org.sollerel.BelraRo.activelook.ClickActionListener(input, 5, host);
                builder.setPositiveButton("OK", okListener);
                org.sollerel.BelraRo.activelook.DialogClickListener cancelListener = new org.sollerel.BelraRo.activelook.DialogClickListener(18);
                builder.setNegativeButton("Cancel", (android.content.DialogInterface.OnClickListener) cancelListener);
                AlertDialog dialog = builder.create();
                input.requestFocus();
                ValidationWatcher textWatcher = new ValidationWatcher(dialog, 5, null);
                input.addTextChangedListener(textWatcher);
                dialog.show();
                // getButton only returns a button once the dialog has been shown, so the disabling
                // has to come after show. This leaves OK disabled when the dialog first appears.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                return;
            default:
                initialZero = LiveGroupsFragment.INITIAL_ZERO;
                Intrinsics.checkNotNullParameter(host, "this$0");
                // Any action other than 0 reloads the group list by sending LiveInitRequest, which
                // LiveActionTask maps to a listGroups call.
                host.runAction((LiveAction) LiveInitRequest.INSTANCE);
        }
    }

    public GroupsClickListener(LiveGroupsFragment host, int action) {
        super();
        this.action = action;
        this.host = host;
    }
}
