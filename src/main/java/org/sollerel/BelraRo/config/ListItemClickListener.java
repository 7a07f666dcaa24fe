/*
 * Routes a tap on a list row to the screen that owns the list, chosen by the kind. target holds
 * the data source and context holds the host. Kind 0 shows an airspace's details dialog and kind 1
 * opens AirwebDetailsActivity for a channel. Kind 2 shows a live group's members, and kind 3 or
 * any unknown kind returns a chosen widget from ChooseWidgetActivity. Kind 4 opens a partner
 * advert's link. A row whose item is null, or in kind 3 is not an ItemWidget, does nothing.
 */
package org.sollerel.BelraRo.config;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.webservice.Channel;
import org.sollerel.BelraRo.live.LiveGroupAdapter;
import org.sollerel.BelraRo.live.LiveGroupsFragment;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;
import org.sollerel.BelraRo.ui.ChooseWidgetActivity;
import org.sollerel.BelraRo.ui.ItemWidget;
import org.sollerel.BelraRo.ui.ListItem;

import com.google.android.material.snackbar.Snackbar;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    /**
     * Holds a ListItem array, an AirspaceWebFragment, a LiveGroupAdapter, a PartnersAdapter or an
     * AirspaceListFragment, depending on the kind.
     */
    public final Object target;
    /**
     * Holds the activity or fragment used to start screens or read results for the chosen kind.
     */
    public final Object context;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int n2, long l2) {
        switch (this.kind) {
            default:
            case 3: {
                ListItem[] listItemArray = (ListItem[])this.target;
                ChooseWidgetActivity chooseWidgetActivity = (ChooseWidgetActivity)this.context;
                int n32 = ChooseWidgetActivity.DEFAULT_TYPE;
                Intrinsics.checkNotNullParameter(listItemArray, "$allItems");
                Intrinsics.checkNotNullParameter(chooseWidgetActivity, "this$0");
                // The position indexes the array directly, so the array must follow the row order
                // shown.
                ListItem listItem = listItemArray[n2];
                if (listItem instanceof ItemWidget) {
                    ItemWidget itemWidget = (ItemWidget)listItem;
                    // A Pro widget picked without Pro shows a short Snackbar and leaves the
                    // chooser open.
                    if (itemWidget.isPro && !AppConfig.hasPro(false)) {
                        Snackbar.make(chooseWidgetActivity.findViewById(android.R.id.content), R.string.proFeatureSorry, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("result", itemWidget.typeName);
                    // -1 is RESULT_OK, and the "result" extra carries the widget's typeName back
                    // to the caller.
                    chooseWidgetActivity.setResult(-1, intent);
                    chooseWidgetActivity.finish();
                    return;
                }
                return;
            }
            case 4: {
                // a partner advert: open its link
                org.sollerel.BelraRo.rest.apis.AdvertApi.Advert advert = ((org.sollerel.BelraRo.config.frags.PartnersAdapter)this.target).getItem(n2);
                // Both the advert and its link are checked before the view intent is built.
                if (advert != null && advert.uri != null) {
                    ((androidx.fragment.app.Fragment)this.context).startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(advert.uri)));
                }
                return;
            }
            case 2: {
                ArrayAdapter arrayAdapter = (LiveGroupAdapter)this.target;
                LiveGroupsFragment liveGroupsFragment = (LiveGroupsFragment)this.context;
                int n3 = LiveGroupsFragment.INITIAL_ZERO;
                Intrinsics.checkNotNullParameter(arrayAdapter, "$newAdapter");
                Intrinsics.checkNotNullParameter(liveGroupsFragment, "this$0");
                // ArrayAdapter.getItem reads the current, possibly filtered, items, so the
                // position matches the rows on screen.
                LivetrackApi.GroupInfo groupInfo = (LivetrackApi.GroupInfo)arrayAdapter.getItem(n2);
                if (groupInfo != null) {
                    liveGroupsFragment.openGroupMembers(groupInfo);
                    return;
                }
                return;
            }
            case 1: {
                AirspaceWebFragment airspaceWebFragment = (AirspaceWebFragment)this.target;
                Channel channel = (Channel)airspaceWebFragment.channelAdapter.getItem(n2);
                if (channel != null) {
                    Intent intent = new Intent((FragmentActivity)this.context, AirwebDetailsActivity.class);
                    // The intent is built with the host activity but started from the fragment,
                    // and the channel id travels under this key.
                    intent.putExtra("AirwebDetailsActivity.CHANID", channel.chanId);
                    airspaceWebFragment.startActivity(intent);
                    return;
                }
                return;
            }
            case 0: 
        }
        AirspaceListFragment airspaceListFragment = (AirspaceListFragment)this.target;
        // The position refers to the fragment's adapter, which holds the rows left after the
        // search filter.
        Airspace airspace = (Airspace)airspaceListFragment.adapter.getItem(n2);
        if (airspace != null) {
            AirspaceDetailsDialog.show((FragmentActivity)this.context, airspace, false);
        }
    }

    public ListItemClickListener(Object object, int n2, Object object2) {
        this.kind = n2;
        this.target = object;
        this.context = object2;
    }
}
