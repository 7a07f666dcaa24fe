/*
 * One click handler serves three picker dialogs, and mode decides how the tapped row of adapter is
 * read and what target is cast to. Mode 0 asks the groups and members activity to add the tapped
 * user to its current group. Mode 1 makes the tapped user the recipient in the messages fragment.
 * Any other mode, including the 2 set by the second constructor, makes the tapped group the
 * recipient. A null row is ignored and leaves the dialog open; otherwise the dialog is dismissed.
 */
package org.sollerel.BelraRo.live;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

import org.sollerel.BelraRo.config.MixedListAdapter;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final ArrayAdapter adapter;
    public final AlertDialog dialog;
    public final Object target;
    public final int mode;

    /**
     * The adapter and target must have the runtime types that mode expects, because onItemClick
     * casts them unchecked; a mismatch throws ClassCastException on the first click.
     */
    public DialogItemClickListener(int mode2, ArrayAdapter adapter2, AlertDialog dialog2, Object target2) {
        mode = mode2;
        adapter = adapter2;
        dialog = dialog2;
        target = target2;
    }

    /**
     * Constructor for the group picker: it fixes mode at 2, which onItemClick handles in its
     * default branch.
     */
    public DialogItemClickListener(ArrayAdapter<LivetrackApi.GroupInfo> adapter2, LiveUiMessagesFragment target2, AlertDialog dialog2) {
        mode = 2;
        adapter = adapter2;
        target = target2;
        dialog = dialog2;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Only 0 and 1 have their own cases; every other value, 2 included, takes the group
        // branch.
        switch (mode) {
            case 0: {
                MixedListAdapter adapter = (MixedListAdapter) this.adapter;
                LiveUiGroupsMembersActivity activity = (LiveUiGroupsMembersActivity) target;
                int i2 = LiveUiGroupsMembersActivity.NO_FLAGS;
                AlertDialog dlg = dialog;
                Intrinsics.checkNotNullParameter(adapter, "$adapter");
                Intrinsics.checkNotNullParameter(dlg, "$dlg");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Position i indexes the adapter's current contents, so the row read is the one
                // shown when the tap happened.
                LiveFlightUser recipient = (LiveFlightUser) adapter.getItem(i);
                if (recipient != null) {
                    dlg.dismiss();
                    // The activity must already hold a group UUID; checkNotNull throws if none is
                    // set.
                    UUID uuid = activity.groupUuid;
                    Intrinsics.checkNotNull(uuid);
                    String str = recipient.username;
                    Intrinsics.checkNotNullExpressionValue(str, "item.username");
                    // Pairs the picked username with the activity's current group and hands the
                    // add request to loadMembers.
                    activity.loadMembers(new AddMemberAction(str, uuid));
                }
            }
            break;
            case 1: {
                FlightUserAdapter adapter2 = (FlightUserAdapter) adapter;
                LiveUiMessagesFragment fragment = (LiveUiMessagesFragment) target;
                int i3 = LiveUiMessagesFragment.REQUEST_NONE;
                AlertDialog dlg2 = dialog;
                Intrinsics.checkNotNullParameter(adapter2, "$adapter");
                Intrinsics.checkNotNullParameter(dlg2, "$dlg");
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                LiveFlightUser recipient2 = (LiveFlightUser) adapter2.getItem(i);
                if (recipient2 != null) {
                    dlg2.dismiss();
                    // The user is wrapped as a message recipient after the dialog is dismissed.
                    fragment.setRecipient(new RecipientUserMessage(recipient2));
                }
            }
            break;
            default: {
                ArrayAdapter<LivetrackApi.GroupInfo> groupAdapter = (ArrayAdapter<LivetrackApi.GroupInfo>) adapter;
                LiveUiMessagesFragment messagesFragment = (LiveUiMessagesFragment) target;
                int i4 = LiveUiMessagesFragment.REQUEST_NONE;
                AlertDialog dlg3 = dialog;
                Intrinsics.checkNotNullParameter(groupAdapter, "$groupAdapter");
                Intrinsics.checkNotNullParameter(messagesFragment, "this$0");
                Intrinsics.checkNotNullParameter(dlg3, "$dlg");
                LivetrackApi.GroupInfo groupItem = (LivetrackApi.GroupInfo) groupAdapter.getItem(i);
                if (groupItem != null) {
                    // This branch sets the recipient before dismissing, the opposite order of the
                    // two user branches.
                    messagesFragment.setRecipient(new RecipientGroup(groupItem));
                    dlg3.dismiss();
                }
            }
            break;
        }
    }
}
