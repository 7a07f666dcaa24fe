/*
 * Builds the flights tab. onCreateView inflates the layout and wires the list, swipe-to-refresh
 * and retry button, then starts a first reload. reload marks the tab as loading, clears the error,
 * refreshes the status line and hands the download to DownloadFlightsTask. toFlightItems turns the
 * server's active flights into rows sorted by distance from the current fix.
 */
package org.sollerel.BelraRo.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import geodesy.LonLat;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;

/**
 * The "flights" tab of the live screen: the flights active on the live server (GET flight/active),
 * nearest first; a check box follows a flight on the map, a tap prepares a message to its pilot.
 */
public final class FlightSearchOwner extends Fragment {
    public LayoutInflater inflater;
    public ViewGroup rootView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LiveFlightAdapter flightAdapter;
    public SelectedFlights selectedFlights;
    public String errorMessage = "";
    /**
     * Set by reload and read by reload and updateStatus; while it is true a second reload is
     * ignored and the status line shows the loading text.
     */
    public boolean loading = false;
    public FixProcessor info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        info = TrackService.getInfo();
        // This is the same SelectedFlights object the live updater holds, not a copy, so follow
        // changes made here are shared with it.
        selectedFlights = info.liveUpdater.selectedFlights;
        rootView = (ViewGroup) inflater.inflate(R.layout.livetrack_flights_frag, container, false);

        flightAdapter = new LiveFlightAdapter(this, requireActivity());
        ListView list = rootView.findViewById(R.id.listFlights);
        list.setAdapter(flightAdapter);
        list.setOnItemClickListener(new SendMessageItemClickListener(this));

        swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(this::reload);
        Button retry = rootView.findViewById(R.id.retryButton);
        retry.setOnClickListener(v -> reload());

        reload();
        return rootView;
    }

    public void reload() {
        // Without this guard, a swipe and a retry tap during one download would start a second
        // DownloadFlightsTask.
        if (loading) {
            return;
        }
        loading = true;
        errorMessage = "";
        updateStatus();
        new DownloadFlightsTask(this).execute();
    }

    /** Shows how many flights are listed and followed. */
    public void updateStatus() {
        // Before onCreateView has set rootView there is no status view to write to, so the call
        // does nothing.
        if (rootView == null) {
            return;
        }
        TextView status = rootView.findViewById(R.id.status);
        if (loading) {
            status.setText(R.string.liveFlightsLoading);
        } else {
            // For example, 12 listed flights and 2 followed ones pass (12, 2) to the
            // liveFlightsStatus format.
            status.setText(getString(R.string.liveFlightsStatus, flightAdapter.getCount(), selectedFlights.list().size()));
        }
    }

    /** Active flights as list items with their distance from the pilot (0 without a fix), nearest first. */
    public List<FlightItem> toFlightItems(List<LivetrackApi.ActiveFlight> flights) {
        ArrayList<FlightItem> items = new ArrayList<>();
        if (flights == null) {
            return items;
        }
        SensorsLocation fix = info.getCurrentFix();
        for (LivetrackApi.ActiveFlight f : flights) {
            double distance = 0.0;
            // A flight that reports no position keeps distance 0, so it sorts among the nearest.
            if (fix != null && f.position != null && f.position.point != null) {
                distance = fix.coord.distanceTo(new LonLat(f.position.point.lon, f.position.point.lat), 0);
            }
            items.add(new FlightItem(f.flightId, distance, f));
        }
        // Collections.sort is stable, so flights that share a distance keep the server's order.
        // Without a fix every distance is 0, and the whole list stays in that order.
        Collections.sort(items, Comparator.comparingDouble(i -> i.distance));
        return items;
    }
}
