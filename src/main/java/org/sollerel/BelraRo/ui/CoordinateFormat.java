/*
 * Coordinate display styles: degrees, with minutes, with seconds, or UTM.
 */
package org.sollerel.BelraRo.ui;

public enum CoordinateFormat {
    DEG,
    DEG_MIN,
    DEG_MIN_SEC,
    UTM
}
