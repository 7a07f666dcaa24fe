/*
 * Parcelable creator for GlassScanDebugDevice. createFromParcel returns a new device without
 * reading the parcel, and newArray allocates a typed array of the requested size.
 */
package org.sollerel.BelraRo.activelook;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class GlassScanDebugDeviceCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        return new GlassScanDebugDevice();
    }

    @Override
    public final Object[] newArray(int size) {
        return new GlassScanDebugDevice[size];
    }
}
