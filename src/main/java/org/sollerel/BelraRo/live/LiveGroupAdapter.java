/*
 * Supplies one row view per group for a list shown in LiveGroupsFragment. Each row is either
 * inflated through the fragment's inflater or reused, then filled from the GroupInfo at that
 * position. The row shows the group name in a colour that marks enabled state, an admin label that
 * is shown or hidden, and a member count. A click handler bound to this group and its more button
 * is also set on the row.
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

public final class LiveGroupAdapter extends ArrayAdapter<LivetrackApi.GroupInfo> {

    public final LiveGroupsFragment host;

    public static final int DEFAULT_VIEW_TYPE = 0;


    @Override
    public final View getView(int i, View v, ViewGroup parent) {
        View view;
        int color;
        Intrinsics.checkNotNullParameter(parent, "parent");
        LiveGroupsFragment host = this.host;
        // A recycled row is reused as it is, because every field below is set again for a non-null
        // group.
        if (v == null) {
            LayoutInflater inflater = host.getLayoutInflater();
            Intrinsics.checkNotNull(inflater);
            view = inflater.inflate(R.layout.livetrack_group_item, parent, false);
        } else {
            view = v;
        }

        LivetrackApi.GroupInfo group = (LivetrackApi.GroupInfo) this.getItem(i);
        if (group != null) {
            Intrinsics.checkNotNull(view);
            TextView textView = (TextView) view.findViewById(R.id.groupName);
            textView.setText((CharSequence) group.name);
            // Enabled groups draw their name in black and disabled ones in grey (128, 128, 128).
            if (group.enabled) {
                color = Color.rgb(0, 0, 0);
            } else {
                color = Color.rgb(128, 128, 128);
            }

            textView.setTextColor(color);
            textView = (TextView) view.findViewById(R.id.isAdmin);
            int visibility;
            if (group.admin) {
                // 0 and 8 are View.VISIBLE and View.GONE, so for non-admins the admin label takes
                // up no space.
                visibility = 0;
            } else {
                visibility = 8;
            }

            textView.setVisibility(visibility);
            ImageButton moreButton = (ImageButton) view.findViewById(R.id.moreMenu);
            moreButton.setFocusable(false);
            moreButton.setOnClickListener(new org.sollerel.BelraRo.activelook.ViewClickHandler(host, (View) moreButton, group, 2));
            textView = (TextView) view.findViewById(R.id.groupMemberCount);
            String countText = host.getString(R.string.liveGroupMemberCount, new Object[]{Integer.valueOf(group.memberCount)});
            textView.setText((CharSequence) countText);
        }

        Intrinsics.checkNotNullExpressionValue(view, "v");
        return view;
    }

    public LiveGroupAdapter(LiveGroupsFragment host, Context context) {
        // Resource 0 is passed because getView inflates rows itself and never uses the adapter's
        // own layout.
        super(context, 0);
        this.host = host;
    }
}
