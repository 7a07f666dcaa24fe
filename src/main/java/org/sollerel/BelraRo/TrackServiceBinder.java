package org.sollerel.BelraRo;

import android.os.Binder;

/** Binder handed out by TrackService.onBind: gives the bound client the running service. */
public final class TrackServiceBinder extends Binder {
    /**
     * Set once at construction; bound clients call this service object directly.
     */
    public final TrackService service;

    public TrackServiceBinder(TrackService service) {
        this.service = service;
    }
}
