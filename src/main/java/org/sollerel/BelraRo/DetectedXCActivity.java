package org.sollerel.BelraRo;

import com.google.android.gms.location.DetectedActivity;

/** The pilot's activity as Play services' activity recognition detects it (the DetectedActivity type codes). */
public enum DetectedXCActivity {
    IN_VEHICLE,
    ON_BICYCLE,
    ON_FOOT,
    STILL,
    UNKNOWN,
    TILTING,
    WALKING,
    RUNNING;

    /** The activity of a DetectedActivity type code; UNKNOWN for codes it does not know. */
    public static DetectedXCActivity fromType(int type) {
        // Converted name by name through this switch, not by ordinal, so the enum order need not
        // match the type codes. DetectedActivity.UNKNOWN also lands on default.
        switch (type) {
            case DetectedActivity.IN_VEHICLE: return IN_VEHICLE;
            case DetectedActivity.ON_BICYCLE: return ON_BICYCLE;
            case DetectedActivity.ON_FOOT: return ON_FOOT;
            case DetectedActivity.STILL: return STILL;
            case DetectedActivity.TILTING: return TILTING;
            case DetectedActivity.WALKING: return WALKING;
            case DetectedActivity.RUNNING: return RUNNING;
            default: return UNKNOWN;
        }
    }
}
