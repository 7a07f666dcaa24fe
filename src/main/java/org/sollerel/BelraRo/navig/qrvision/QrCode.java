package org.sollerel.BelraRo.navig.qrvision;

import android.os.Parcel;
import android.os.Parcelable;

/** A QR code read by {@link BarcodeCaptureActivity}; returned in the result extra "Barcode". */
public final class QrCode implements Parcelable {
    /** The text the code holds (ML Kit's raw value). */
    public final String value;

    public QrCode(String value) {
        this.value = value;
    }

    /**
     * Reads back the single string that writeToParcel writes. Any field added later must be
     * written and read in the same order in both places.
     */
    private QrCode(Parcel in) {
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    /**
     * Android rebuilds a QrCode from the "Barcode" extra through this creator.
     */
    public static final Creator<QrCode> CREATOR = new Creator<QrCode>() {
        @Override
        public QrCode createFromParcel(Parcel in) {
            return new QrCode(in);
        }

        @Override
        public QrCode[] newArray(int size) {
            return new QrCode[size];
        }
    };

    @Override
    public String toString() {
        return "QrCode(" + value + ")";
    }
}
