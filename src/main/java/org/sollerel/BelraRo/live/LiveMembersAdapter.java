/*
 * Draws one row per group member for LiveUiGroupsMembersActivity. Each row shows name and
 * username, greys out disabled members and marks admins. From the activity's isAdmin flag, member
 * count and pendingCount it decides which of remove, drop-admin and make-admin apply. The menu
 * button, wired to a MemberMenuClickListener, appears only when at least one action applies.
 */
package org.sollerel.BelraRo.live;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;

public final class LiveMembersAdapter extends ArrayAdapter {
    public final LiveUiGroupsMembersActivity activity;

    public LiveMembersAdapter(LiveUiGroupsMembersActivity activity, Context context) {
        // Resource id 0 is passed to the base class; rows come from the inflate call in getView
        // instead.
        super(context, DEFAULT_RESOURCE_ID);
        Intrinsics.checkNotNullParameter(context, "context");
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LiveUiGroupsMembersActivity activity = this.activity;
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = this.activity.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.livetrack_member_item, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "layoutInflater.inflate(R\u2026mber_item, parent, false)");
        }
        LivetrackApi.MemberInfo memberInfo = (LivetrackApi.MemberInfo) getItem(position);
        if (memberInfo != null) {
            TextView textView = (TextView) view.findViewById(R.id.memberName);
            StringBuilder stringBuilder = new StringBuilder();
            // The text reads "fullname [username]", e.g. "Full Name [user1]".
            stringBuilder.append(memberInfo.user.fullname);
            stringBuilder.append(" [");
            LiveFlightUser liveFlightUser = memberInfo.user;
            stringBuilder.append(liveFlightUser.username);
            stringBuilder.append(']');
            textView.setText(stringBuilder.toString());
            textView.setTextColor(memberInfo.enabled ? Color.rgb(0, 0, 0) : Color.rgb(128, 128, 128));
            ((TextView) view.findViewById(R.id.isAdmin)).setVisibility(memberInfo.admin ? 0 : 8);
            // Removal needs an admin viewer and more than one member. Removing an admin, or
            // dropping admin rights, also needs pendingCount above 1. For example, with 3 members
            // and pendingCount 1, a non-admin can be removed but an admin can neither be removed
            // nor demoted.
            boolean canRemove = activity.isAdmin && activity.members.size() > 1 && (!memberInfo.admin || activity.pendingCount > 1);
            boolean canDropAdmin = activity.isAdmin && memberInfo.admin && activity.pendingCount > 1;
            boolean canMakeAdmin = activity.isAdmin && !memberInfo.admin;
            ImageButton showPopupButton = (ImageButton) view.findViewById(R.id.moreMenu);
            // When no action applies, the button is hidden. Otherwise a new listener is set,
            // carrying this row's flags and member and replacing any listener left from a recycled
            // view.
            if (!canRemove && !canDropAdmin && !canMakeAdmin) {
                showPopupButton.setVisibility(View.GONE);
            } else {
                showPopupButton.setVisibility(View.VISIBLE);
                showPopupButton.setOnClickListener(new MemberMenuClickListener(activity, showPopupButton, canRemove, canDropAdmin, canMakeAdmin, memberInfo));
            }
        }
        return view;
    }

    public static final int DEFAULT_RESOURCE_ID = 0;
}
