package org.sollerel.BelraRo.activelook;

import android.os.Parcel;

import com.activelook.activelooksdk.DiscoveredGlasses;
import kotlin.jvm.internal.Intrinsics;

public final class GlassScanDebugDevice implements DiscoveredGlasses {
    public static final GlassScanDebugDeviceCreator CREATOR = new GlassScanDebugDeviceCreator();

    @Override
    public final void c0(GlassConnectCallback callback, GlassConnectCallback finalCallback, GlassDisconnectListener glasses) {
    }

    @Override
    public final String g() {
        return "BelraRo simulation";
    }

    @Override
    public final String y() {
        return "BelraRo";
    }

    @Override
    public final String m() {
        return "debug";
    }

    @Override
    public final void T0() {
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
