/*
 * Plain holder of integer counters, an optional Double and a nested holder of two more counters,
 * created with each instance.
 */
package org.sollerel.BelraRo;

import org.sollerel.BelraRo.util.DontObfuscate;

public class GPS$Stats implements DontObfuscate {
    int apiCnt;
    int nmeaCnt;
    int bearingComputed;
    int speedComputed;
    Double altFixGeoidDiff;
    AltFixMethod altFixMethod = new GPS$Stats.AltFixMethod();

    public static class AltFixMethod implements DontObfuscate {
        int diffApiGeoid;
        int diffApiNoCorrection;
    }
}
