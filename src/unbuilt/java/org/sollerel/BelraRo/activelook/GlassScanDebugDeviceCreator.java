package org.sollerel.BelraRo.activelook;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

public final class GlassScanDebugDeviceCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        n9_2.i("parcel", parcel);
        return new GlassScanDebugDevice();
    }

    @Override
    public final Object[] newArray(int size) {
        return new GlassScanDebugDevice[size];
    }
}
