/*
 * Passes each NMEA sentence from Android's listener to the location source, along with its
 * timestamp, with the arguments in swapped order.
 */
package org.sollerel.BelraRo;

import android.location.OnNmeaMessageListener;

public final class NmeaForwarder implements OnNmeaMessageListener {
    public final TrackService.LocationSource target;

    public NmeaForwarder(TrackService.LocationSource target) {
        this.target = target;
    }

    @Override
    public final void onNmeaMessage(String nmeaMessage, long timestamp) {
        this.target.onNmeaReceived(timestamp, nmeaMessage);
    }
}
