/*
 * Simulated DiscoveredGlasses entry with a fixed name, manufacturer and address. connect and
 * cancelConnection do nothing and writeToParcel writes no data, so it can be listed and parceled
 * but never connects. GlassScanActivity adds it to the scan list when the debug-device setting is
 * on.
 */
package org.sollerel.BelraRo.activelook;

import android.os.Parcel;

import com.activelook.activelooksdk.DiscoveredGlasses;
import kotlin.jvm.internal.Intrinsics;

public final class GlassScanDebugDevice implements DiscoveredGlasses {
    /**
     * The static CREATOR field Parcelable needs to rebuild this device from a parcel.
     */
    public static final GlassScanDebugDeviceCreator CREATOR = new GlassScanDebugDeviceCreator();

    @Override
    public final void connect(androidx.core.util.Consumer callback, androidx.core.util.Consumer finalCallback, androidx.core.util.Consumer glasses) {
    }

    @Override
    public final String getName() {
        return "BelraRo simulation";
    }

    @Override
    public final String getManufacturer() {
        return "BelraRo";
    }

    @Override
    public final String getAddress() {
        return "debug";
    }

    @Override
    public final void cancelConnection() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
    }

}
