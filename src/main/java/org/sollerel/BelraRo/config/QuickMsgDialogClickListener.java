/*
 * Dialog button handler for the quick-message editor, with the action code choosing the behaviour.
 * Action 0 only refreshes the selected row. Any other code takes the text from messageInput and
 * either appends it as a new message or replaces the selected one. It then saves the whole list to
 * AppConfig.quickMessages and closes the dialog.
 */
package org.sollerel.BelraRo.config;

import android.content.DialogInterface;

import java.util.ArrayList;

import org.sollerel.BelraRo.activelook.ItemListAdapter;

public final class QuickMsgDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final LiveUiQuickMsgsEditActivity activity;

    public QuickMsgDialogClickListener(LiveUiQuickMsgsEditActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        LiveUiQuickMsgsEditActivity activity = this.activity;
        switch (action) {
            // Only rebinds the row at selectedPosition; the list and the stored messages stay
            // unchanged.
            case 0:
                activity.adapter.notifyItemChanged(activity.selectedPosition);
                return;
            default:
                // When editing is set, a new message is being added: the flag is cleared, the text
                // goes to the end of the list, and only the inserted row is announced. Otherwise
                // the item at selectedPosition is overwritten and the whole list is redrawn.
                if (activity.editing) {
                    activity.editing = false;
                    ItemListAdapter adapter = activity.adapter;
                    String message = activity.messageInput.getText().toString();
                    ArrayList items = adapter.items;
                    items.add(message);
                    int size = items.size();
                    adapter.notifyItemInserted(size - 1);
                    AppConfig.quickMessages.setValue((String[]) activity.adapter.items.toArray(new String[1]));
                    dialogInterface.dismiss();
                } else {
                    activity.adapter.items.set(activity.selectedPosition, activity.messageInput.getText().toString());
                    activity.adapter.notifyDataSetChanged();
                    AppConfig.quickMessages.setValue((String[]) activity.adapter.items.toArray(new String[1]));
                    dialogInterface.dismiss();
                }
                return;
        }
    }
}
