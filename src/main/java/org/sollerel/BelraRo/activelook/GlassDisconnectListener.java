/*
 * Runs when connected glasses drop: it logs the event, cancels the connection on the discovered
 * glasses it was built with and restarts the glass manager with 0L.
 */
package org.sollerel.BelraRo.activelook;

import com.activelook.activelooksdk.DiscoveredGlasses;
import com.activelook.activelooksdk.Glasses;

import org.sollerel.BelraRo.util.Logger;

public final class GlassDisconnectListener implements androidx.core.util.Consumer {
    @Override
    public final void accept(Object value) {
        Glasses disconnected = (Glasses) value;
        Logger.logInfoTagged("glassManager", "Glasses disconnected");
        GlassManager manager = this.manager;
        manager.getSdk();
        // The old connection is cancelled before startGlassManager runs, so the restart doesn't
        // begin while it is still open.
        this.glasses.cancelConnection();
        manager.startGlassManager(0L);
    }

    public final GlassManager manager;
    public final DiscoveredGlasses glasses;

    public GlassDisconnectListener(GlassManager manager, DiscoveredGlasses glasses) {
        this.manager = manager;
        this.glasses = glasses;
    }
}
