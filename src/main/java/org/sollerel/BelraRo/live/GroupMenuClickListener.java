/*
 * Handles item clicks on two popup menus, selected by action: 0 for the per-group menu of
 * LiveGroupsFragment, any other value for the per-member menu of LiveUiGroupsMembersActivity.
 * Group items either start an action at once (enable, disable), open the members screen, or show a
 * confirmation dialog. That dialog's positive button is a GroupConfirmListener that later sends
 * the leave or delete. Member items build a remove or admin-change action for the activity's
 * current group and pass it to loadMembers. Both branches report the click as handled.
 */
package org.sollerel.BelraRo.live;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;
import org.sollerel.BelraRo.util.DontObfuscate;

public final class GroupMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Either a LiveGroupsFragment or a LiveUiGroupsMembersActivity, and the action code decides
     * which cast is applied. The creator must therefore pass a target, payload and action that
     * match, or the cast fails.
     */
    public final Object target;
    /**
     * A GroupInfo when action is 0, otherwise a MemberInfo.
     */
    public final DontObfuscate payload;

    /**
     * 0 selects the group menu and any other value selects the member menu.
     */
    public final int action;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {


        switch (action) {
            case 0: {
                LiveGroupsFragment fragment = (LiveGroupsFragment) (target);
                LivetrackApi.GroupInfo group = (LivetrackApi.GroupInfo) payload;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                int itemId = item.getItemId();
                UUID groupId;
                // Delete is checked first, then members, then the switch over the remaining ids.
                // An unknown id falls through without doing anything but still returns true.
                if (itemId != R.id.groupDelete) {
                    if (itemId != R.id.groupMembers) {
                        switch (itemId) {
                            case R.id.groupDisable:
                                groupId = group.id;
                                Intrinsics.checkNotNullExpressionValue(groupId, "group.id");
                                // Disable and enable run immediately without confirmation. The
                                // flag given to LiveToggleGroup makes LiveActionTask choose the
                                // disable or enable endpoint.
                                fragment.runAction((LiveAction) (new LiveToggleGroup(groupId, false)));
                                break;
                            case R.id.groupEnable:
                                groupId = group.id;
                                Intrinsics.checkNotNullExpressionValue(groupId, "group.id");
                                fragment.runAction((LiveAction) (new LiveToggleGroup(groupId, true)));
                                break;
                            case R.id.groupLeave: {
                                int initialZero = LiveGroupsFragment.INITIAL_ZERO;
                                // The fragment must still have a context, since a null one fails
                                // the not-null check before any dialog is built.
                                Context context = fragment.getContext();
                                Intrinsics.checkNotNull(context);
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.liveGroupLeaveTitle);
                                // The group name fills the format argument of the message
                                // resource.
                                String message = fragment.getString(R.string.liveGroupLeaveMessage, new Object[]{group.name});
                                builder.setMessage((CharSequence) message);
                                // Code 0 makes the confirm listener send LeaveGroup when the
                                // positive button is pressed.
                                GroupConfirmListener confirmListener = new GroupConfirmListener(fragment, group, 0);
                                builder.setPositiveButton(R.string.liveGroupLeave, confirmListener);
                                org.sollerel.BelraRo.activelook.DialogClickListener cancelListener = new org.sollerel.BelraRo.activelook.DialogClickListener(19);
                                builder.setNegativeButton(R.string.dlgNo, cancelListener);
                                builder.show();
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        int initialZero = LiveGroupsFragment.INITIAL_ZERO;
                        // Members opens a separate screen instead of running an action.
                        fragment.openGroupMembers(group);
                    }
                } else {
                    int initialZero = LiveGroupsFragment.INITIAL_ZERO;
                    Context context = fragment.getContext();
                    Intrinsics.checkNotNull(context);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.liveGroupDeleteTitle);
                    String message = fragment.getString(R.string.liveGroupDeleteMessage, new Object[]{group.name});
                    builder.setMessage((CharSequence) message);
                    // Code 1 makes the confirm listener send DeleteGroupAction when the positive
                    // button is pressed.
                    GroupConfirmListener confirmListener = new GroupConfirmListener(fragment, group, 1);
                    builder.setPositiveButton(R.string.dlgDelete, confirmListener);
                    org.sollerel.BelraRo.activelook.DialogClickListener cancelListener = new org.sollerel.BelraRo.activelook.DialogClickListener(20);
                    builder.setNegativeButton(R.string.dlgNo, cancelListener);
                    builder.show();
                }

                return true;
            }
            default: {
                LiveUiGroupsMembersActivity activity = (LiveUiGroupsMembersActivity) (target);
                LivetrackApi.MemberInfo member = (LivetrackApi.MemberInfo) payload;
                int defaultResource = LiveMembersAdapter.DEFAULT_RESOURCE_ID;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (item.getItemId() == R.id.memberRemove) {
                    // The activity's group UUID must already be set, because a null one fails this
                    // check before any action is built.
                    UUID groupUuid = activity.groupUuid;
                    Intrinsics.checkNotNull(groupUuid);
                    String username = member.user.username;
                    Intrinsics.checkNotNullExpressionValue(username, "member.user.username");
                    // Each member change is handed to the activity's loadMembers along with the
                    // member's username and the current group UUID.
                    activity.loadMembers((LiveAction) (new RemoveMemberAction(username, groupUuid)));
                } else if (item.getItemId() == R.id.memberDropAdmin) {
                    UUID groupUuid = activity.groupUuid;
                    Intrinsics.checkNotNull(groupUuid);
                    String username = member.user.username;
                    Intrinsics.checkNotNullExpressionValue(username, "member.user.username");
                    // Dropping and granting admin differ only in the boolean given to
                    // LiveSetMemberAdmin. LiveActionTask copies that boolean into the admin field
                    // of the update request.
                    activity.loadMembers((LiveAction) (new LiveSetMemberAdmin(groupUuid, username, false)));
                } else if (item.getItemId() == R.id.memberAddAdmin) {
                    UUID groupUuid = activity.groupUuid;
                    Intrinsics.checkNotNull(groupUuid);
                    String username = member.user.username;
                    Intrinsics.checkNotNullExpressionValue(username, "member.user.username");
                    activity.loadMembers((LiveAction) (new LiveSetMemberAdmin(groupUuid, username, true)));
                }

                // Ids other than remove, drop admin and add admin do nothing but are still
                // reported as handled.
                return true;
            }
        }
    }

    public GroupMenuClickListener(Object host, DontObfuscate payload, int action) {
        super();
        this.action = action;
        this.target = host;
        this.payload = payload;
    }
}
