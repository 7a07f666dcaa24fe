/*
 * Once the tracking service is bound, the connection uses the binder to reach the service
 * instance, starts the service as a foreground service, attaches its "tracking active"
 * notification and then unbinds. The binding serves only to reach the instance; the started
 * service continues after unbind by the usual Android rules.
 */
package org.sollerel.BelraRo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import org.sollerel.BelraRo.util.Logger;

public final class TrackServiceConnection implements ServiceConnection {

    public final Context context;
    public final Intent intent;

    public TrackServiceConnection(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.logDebugTagged("TrackService", "Service connection - service connected");
        // The binder must be a TrackServiceBinder, otherwise the cast throws.
        final TrackService ts = ((TrackServiceBinder) binder).service;
        // Starting the service before startForeground makes it a started service, so it keeps
        // running after the unbind below.
        ContextCompat.startForegroundService(this.context, this.intent);
        // Notification id 1 stays attached to the service while it remains in the foreground.
        ts.startForeground(1,
                ts.buildNotification(ts.getString(R.string.notifTrackingActive)));
        // Unbinds immediately, because after the service is promoted the connection is no longer
        // needed.
        this.context.unbindService(this);
    }

    @Override
    public void onNullBinding(ComponentName name) {
        Logger.logDebugTagged("TrackService", "Bind was null.");
    }

    @Override
    public void onBindingDied(ComponentName name) {
        Logger.logDebugTagged("TrackService", "Binding has dead.");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logDebugTagged("TrackService", "Service is disconnected..");
    }
}
