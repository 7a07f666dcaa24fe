/*
 * Public data fields describing one flight: pilot, country, glider, launch name and point, and FAI
 * category. No logic.
 */
package org.sollerel.BelraRo.live;

import org.sollerel.BelraRo.util.DontObfuscate;

public class LiveFlightInfo implements DontObfuscate {
    public LiveFlightCountry country;
    public String faiCategory;
    public String glider;
    public String launch;
    public LiveTrackpoint launchPoint;
    public LiveFlightUser user;
}
