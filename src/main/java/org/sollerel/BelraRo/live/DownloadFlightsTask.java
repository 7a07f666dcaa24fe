/*
 * Fetches the active live-tracking flights off the UI thread and shows them in the owning
 * FlightSearchOwner. onPreExecute starts the refresh spinner. doInBackground builds a Retrofit
 * client, calls getActiveFlights synchronously and converts the body with toFlightItems.
 * onPostExecute stops the spinner, then either refills flightAdapter or shows the error layout.
 * Failures reach the UI through the owner's shared errorMessage field, and a null result is what
 * selects the error branch.
 */
package org.sollerel.BelraRo.live;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.rest.HttpClientFactory;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;
import org.sollerel.BelraRo.util.Logger;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class DownloadFlightsTask extends AsyncTask<Void, Void, List<FlightItem>> {

    public final FlightSearchOwner fragment;

    public DownloadFlightsTask(FlightSearchOwner fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPreExecute() {
        fragment.swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public final List<FlightItem> doInBackground(Void... unused) {
        FlightSearchOwner f = fragment;
        List<FlightItem> r = null;

        LivetrackApi api =
                new Retrofit.Builder().client(HttpClientFactory.create()).baseUrl(AppConfig.liveServerUrl()).addConverterFactory(GsonConverterFactory.create()).build().create(LivetrackApi.class);
        String bearer = "Bearer " + AppConfig.liveToken.get();
        // The literal "showAll" is passed only when the liveShowAll setting is on; otherwise the
        // argument is null.
        String all = AppConfig.liveShowAll.get() ? "showAll" : null;
        Call<ArrayList<LivetrackApi.ActiveFlight>> call = api.getActiveFlights(bearer, all);
        try {
            // execute() blocks this background thread until the response arrives. An IOException
            // here, or from reading the error body, goes to the catch below and leaves r null.
            Response<ArrayList<LivetrackApi.ActiveFlight>> response = call.execute();
            if (!response.isSuccessful()) {
                // Uses the server's error body as the message. When that body is empty it falls
                // back to the status code, e.g. a 404 gives "Download failed: 404".
                f.errorMessage = response.errorBody().string();
                if (f.errorMessage.length() == 0) {
                    f.errorMessage = String.format("Download failed: %d", response.code());
                }
            } else {
                ArrayList<LivetrackApi.ActiveFlight> list = response.body();
                // A successful response without a body is logged and recorded in errorMessage. The
                // null list is then passed on to toFlightItems as it is.
                if (list==null) {
                    String x = String.format("Download failed: empty response %d", response.code());
                    f.errorMessage = x;
                    Logger.logErrorTagged("DownloadList", x);
                }
                r = f.toFlightItems(list);
            }
        } catch (IOException e) {
            Logger.logErrorException(e);
            f.errorMessage = e.toString();
        }
        return r;
    }

    @Override
    public final void onPostExecute(List<FlightItem> result) {
        FlightSearchOwner f = fragment;
        f.swipeRefreshLayout.setRefreshing(false);
        // loading is cleared before updateStatus runs. updateStatus runs here and again after a
        // successful refill.
        f.loading = false;
        f.updateStatus();

        TextView errText = f.rootView .findViewById(R.id.errorMessage);
        LinearLayout errLayout = f.rootView .findViewById(R.id.errorLayout);
        // On a non-null result the adapter contents are replaced wholesale and the error layout is
        // hidden. On null, the errorMessage set by doInBackground is shown in the error layout.
        if (result != null) {
            f.flightAdapter.clear();
            f.flightAdapter.addAll(result);
            f.flightAdapter.notifyDataSetChanged();
            Logger.logInfoTagged("UiFlightFragmet", String.format("active flights: %d", result.size()));
            f.updateStatus();
            errLayout.setVisibility(View.GONE);
        } else {
            errText.setText(f.errorMessage);
            errLayout.setVisibility(View.VISIBLE);
        }
    }
}
