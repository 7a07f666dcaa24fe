package org.sollerel.BelraRo;

/** Gets each position fix of the flight model or of the position source. */
public interface LocationListener {
    /**
     * For the internal GPS this is called on the main thread.
     */
    void onGpsData(SensorsLocation location);
}
