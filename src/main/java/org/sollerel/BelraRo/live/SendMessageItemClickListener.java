/*
 * Turns a tapped flight row into a send-message request. It copies full name, username and login
 * from the flight into a new LiveFlightUser and posts a PrepareSendMessage event with it on the
 * default EventBus. A null row posts nothing.
 */
package org.sollerel.BelraRo.live;

import android.view.View;
import android.widget.AdapterView;

public final class SendMessageItemClickListener implements AdapterView.OnItemClickListener {
    public final FlightSearchOwner owner;

    public SendMessageItemClickListener(FlightSearchOwner flightSearchOwner) {
        owner = flightSearchOwner;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        FlightSearchOwner searchOwner = owner;
        // Position i indexes the owner's flightAdapter, which must hold FlightItem rows for this
        // cast.
        FlightItem flight = (FlightItem) searchOwner.flightAdapter.getItem(i);
        if (flight != null) {
            LiveFlightUser liveFlightUser = new LiveFlightUser();
            liveFlightUser.fullname = flight.flight.fullName;
            liveFlightUser.username = flight.flight.userName;
            liveFlightUser.login = flight.flight.login;
            org.greenrobot.eventbus.EventBus.getDefault().post(new LiveUiMessagesFragment.PrepareSendMessage(liveFlightUser));
        }
    }
}
