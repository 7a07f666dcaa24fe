/*
 * Looks up member suggestions for a group in the background. doInBackground builds a Retrofit
 * client for the live server and calls getMemberHints synchronously, passing a bearer token, the
 * group UUID, the current position as longitude and latitude, and the typed pattern. onPostExecute
 * then puts the returned list into the adapter on the UI thread. Any exception during the request
 * is logged and turns into a null result. A null or unsuccessful response, or one with no body,
 * leaves the list unchanged.
 */
package org.sollerel.BelraRo.live;

import android.os.AsyncTask;

import kotlin.jvm.internal.Intrinsics;

import geodesy.Geodesy;

import java.util.ArrayList;
import java.util.UUID;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.MixedListAdapter;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;
import org.sollerel.BelraRo.util.Logger;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class FetchMembersTask extends AsyncTask {
    public final MixedListAdapter adapter;
    public final SensorsLocation trackContext;
    public final UUID groupUuid;

    public FetchMembersTask(MixedListAdapter mixedListAdapter, SensorsLocation sensorsLocation, UUID uuid) {
        Intrinsics.checkNotNullParameter(mixedListAdapter, "adapter");
        this.adapter = mixedListAdapter;
        this.trackContext = sensorsLocation;
        this.groupUuid = uuid;
    }

    @Override
    public Object doInBackground(Object[] os) {
        // The first parameter is the search pattern; if it is missing, indexing fails inside the
        // try, so the error is logged and null is returned.
        String[] patternPart = (String[]) os;
        SensorsLocation stats = trackContext;
        Intrinsics.checkNotNullParameter(patternPart, "params");
        try {
            Retrofit.Builder r0 = new Retrofit.Builder();
            // A new client is built on every run, so a change to the configured server URL takes
            // effect on the next search.
            r0.baseUrl(AppConfig.liveServerUrl());
            r0.addConverterFactory(GsonConverterFactory.create());
            LivetrackApi api = (LivetrackApi) r0.build().create(LivetrackApi.class);
            // The position comes from trackContext's geoZone: x is converted to longitude and y
            // from Mercator to latitude before the call.
            return api.getMemberHints("Bearer " + AppConfig.tokenStore.getToken(), groupUuid, Geodesy.xToLon(stats.geoZone.x), Geodesy.mercatorYToLat(stats.geoZone.y), patternPart[0]).execute();
        } catch (Exception exc) {
            Logger.log(1, null, null, exc);
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        Response response = (Response) result;
        ArrayList list;
        // A non-null empty body still passes this test, so an empty result clears the list.
        if (response != null && response.isSuccessful() && (list = (ArrayList) response.body()) != null) {
            MixedListAdapter mixedListAdapter = adapter;
            // Clear followed by addAll replaces the old suggestions rather than merging with them.
            mixedListAdapter.clear();
            mixedListAdapter.addAll(list);
            mixedListAdapter.notifyDataSetChanged();
        }
    }
}
