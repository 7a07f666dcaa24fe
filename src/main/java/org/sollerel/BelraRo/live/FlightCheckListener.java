/*
 * Keeps the fragment's selectedFlights in step with one row's checkbox: checking adds the flight's
 * uuid, unchecking removes it, and the flight list adapter is then told to redraw.
 */
package org.sollerel.BelraRo.live;

import android.widget.CompoundButton;

public final class FlightCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LiveFlightAdapter adapter;
    public final FlightItem item;


    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        FlightItem item = this.item;
        LiveFlightAdapter adapter = this.adapter;
        // The contains checks avoid adding a uuid twice and skip removing one that is absent.
        // notifyDataSetChanged runs in every case.
        if (checked && !adapter.fragment.selectedFlights.contains(item.uuid)) {
            adapter.fragment.selectedFlights.add(item.uuid);
        } else if (!checked && adapter.fragment.selectedFlights.contains(item.uuid)) {
            adapter.fragment.selectedFlights.remove(item.uuid);
        }
        adapter.fragment.flightAdapter.notifyDataSetChanged();
    }
    public FlightCheckListener(LiveFlightAdapter adapter, FlightItem item)
    {
        this.adapter = adapter;
        this.item = item;
    }
}
