/*
 * Opens the advert tapped in the partners list. The tapped row's Advert comes from the adapter,
 * and its uri is sent to the system as a VIEW intent started from the partners activity.
 */
package org.sollerel.BelraRo.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import org.sollerel.BelraRo.rest.apis.AdvertApi;
import org.sollerel.BelraRo.util.Logger;

public final class AdvertClickListener implements AdapterView.OnItemClickListener {
    public final PartnersActivity activity;

    public final PartnersAdapter adapter;

    public AdvertClickListener(PartnersActivity partnersActivity, PartnersAdapter partnersAdapter) {
        this.activity = partnersActivity;
        this.adapter = partnersAdapter;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        AdvertApi.Advert item = (AdvertApi.Advert) this.adapter.getItem(i);
        PartnersActivity partnersActivity = this.activity;
        // A null item is skipped, so the tap does nothing.
        if (item != null) {
            // Any failure, such as no installed app able to handle the uri, is logged and the list
            // stays usable.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(item.uri));
                partnersActivity.startActivity(intent);
            } catch (Throwable t) {
                Logger.logErrorException(t);
            }
        }
    }
}
