/*
 * Handles the positive button of the leave-group and delete-group confirmation dialogs built in
 * GroupMenuClickListener. The action code picks the request: 0 sends LeaveGroup, and any other
 * value sends DeleteGroupAction, both for the group's id. In both cases the dialog is dismissed
 * first, and then the action is handed to the fragment's runAction.
 */
package org.sollerel.BelraRo.live;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

import org.sollerel.BelraRo.rest.apis.LivetrackApi;

public final class GroupConfirmListener implements DialogInterface.OnClickListener {

    public final LiveGroupsFragment host;
    public final LivetrackApi.GroupInfo group;
    /**
     * Set by the creator: 0 means leave and every other value means delete. GroupMenuClickListener
     * passes 0 for leave and 1 for delete.
     */
    public final int action;


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LiveGroupsFragment host;
        LivetrackApi.GroupInfo group;
        UUID id;
        switch (action) {
            case 0:
                host = (LiveGroupsFragment) (this.host);
                group = (LivetrackApi.GroupInfo) (this.group);
                int leaveZero = LiveGroupsFragment.INITIAL_ZERO;
                Intrinsics.checkNotNullParameter(host, "this$0");
                Intrinsics.checkNotNullParameter(group, "$group");
                // Closed before runAction is called, so the dialog is gone whatever the action
                // does next.
                dialog.dismiss();
                id = group.id;
                Intrinsics.checkNotNullExpressionValue(id, "group.id");
                host.runAction((LiveAction) (new LeaveGroup(id)));
                return;
            default:
                host = (LiveGroupsFragment) (this.host);
                group = (LivetrackApi.GroupInfo) (this.group);
                int deleteZero = LiveGroupsFragment.INITIAL_ZERO;
                Intrinsics.checkNotNullParameter(host, "this$0");
                Intrinsics.checkNotNullParameter(group, "$group");
                dialog.dismiss();
                id = group.id;
                Intrinsics.checkNotNullExpressionValue(id, "group.id");
                host.runAction((LiveAction) (new DeleteGroupAction(id)));
        }
    }

    public GroupConfirmListener(LiveGroupsFragment host, LivetrackApi.GroupInfo group, int action) {
        super();
        this.action = action;
        this.host = host;
        this.group = group;
    }
}
