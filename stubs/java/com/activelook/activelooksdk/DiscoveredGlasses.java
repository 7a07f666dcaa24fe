// Stand-in for the ActiveLook SDK's DiscoveredGlasses (not served): glasses seen by a scan, as
// BelraRo uses them: name, manufacturer and address, and a connection attempt that reports
// the connected Glasses, a failure or a later disconnection.
package com.activelook.activelooksdk;

import android.os.Parcelable;

import androidx.core.util.Consumer;

public interface DiscoveredGlasses extends Parcelable {
    String getName();

    String getManufacturer();

    String getAddress();

    void connect(Consumer<? super Glasses> onConnected, Consumer<? super DiscoveredGlasses> onConnectionFail,
            Consumer<? super Glasses> onDisconnected);

    void cancelConnection();
}
