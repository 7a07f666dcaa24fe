package org.sollerel.BelraRo;

import org.sollerel.BelraRo.info.QnhManager;

/** The sea-level pressure (QNH) in force for a fix, and the altitude a measured pressure gives with it. */
public final class SeaLevelPressure {
    /** QNH in Pa. */
    public final double pressurePa;

    public SeaLevelPressure(double pressurePa) {
        this.pressurePa = pressurePa;
    }

    /** The QNH for a fix at time and place: the configured or fetched QNH (QnhManager). */
    public static SeaLevelPressure get(long time, double lat, double lon, double altGps) {
        // Time, place and GPS altitude are not used, so every fix gets the same current QNH.
        return new SeaLevelPressure(QnhManager.currentPressurePa());
    }

    /** Barometric altitude in m of the pressure p (Pa). */
    public double altitudeFromPressure(double p) {
        // The QNH comes first and the measured pressure second.
        return QnhManager.pressureAltitude(pressurePa, p);
    }
}
