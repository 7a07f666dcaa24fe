/*
 * Click handler for a member row's menu button. Each click inflates a new popup anchored to that
 * button and shows the remove and admin entries only as the constructor flags allow. The chosen
 * entry goes to a GroupMenuClickListener built from the activity and the member, with 1 as its
 * last argument.
 */
package org.sollerel.BelraRo.live;

import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;

public final class MemberMenuClickListener implements View.OnClickListener {
    public final LivetrackApi.MemberInfo member;
    public final ImageButton button;
    public final LiveUiGroupsMembersActivity activity;
    public final boolean canRemove;
    public final boolean canDropAdmin;
    public final  boolean canAddAdmin;

    @Override
    public void onClick(View view) {
        LiveUiGroupsMembersActivity groupsActivity = activity;
        Intrinsics.checkNotNullParameter(groupsActivity, "this$0");
        // The popup is anchored to the stored button, not to the clicked view passed in.
        PopupMenu popup = new PopupMenu(groupsActivity, button);
        MenuInflater menuInflater = popup.getMenuInflater();
        Intrinsics.checkNotNullExpressionValue(menuInflater, "popup.menuInflater");
        menuInflater.inflate(R.menu.group_members, popup.getMenu());
        // The flags were fixed at construction, so every popup from this listener shows the same
        // set of entries.
        popup.getMenu().findItem(R.id.memberRemove).setVisible(canRemove);
        popup.getMenu().findItem(R.id.memberDropAdmin).setVisible(canDropAdmin);
        popup.getMenu().findItem(R.id.memberAddAdmin).setVisible(canAddAdmin);
        popup.setOnMenuItemClickListener(new GroupMenuClickListener(groupsActivity, member, 1));
        popup.show();
    }

    /**
     * The flags are captured once, so a change in the member's role needs a new listener before
     * the menu reflects it.
     */
    public MemberMenuClickListener(LiveUiGroupsMembersActivity liveUiGroupsMembersActivity, ImageButton imageButton, boolean canRemove, boolean canDropAdmin, boolean canAddAdmin, LivetrackApi.MemberInfo member) {
        activity = liveUiGroupsMembersActivity;
        button = imageButton;
        this.canRemove = canRemove;
        this.canDropAdmin = canDropAdmin;
        this.canAddAdmin = canAddAdmin;
        this.member = member;
    }

}
