package org.sollerel.BelraRo;

import android.location.OnNmeaMessageListener;

public final class NmeaForwarder implements OnNmeaMessageListener {
    public final AirspaceTracker target;

    public NmeaForwarder(AirspaceTracker target) {
        this.target = target;
    }

    @Override
    public final void onNmeaMessage(String nmeaMessage, long timestamp) {
        this.target.onNmeaReceived(timestamp, nmeaMessage);
    }
}
