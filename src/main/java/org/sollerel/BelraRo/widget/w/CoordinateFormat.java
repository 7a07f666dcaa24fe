/*
 * Four coordinate formats: DEG, DEG_MIN, DEG_MIN_SEC and UTM.
 */
package org.sollerel.BelraRo.widget.w;

public enum CoordinateFormat {
    DEG,
    DEG_MIN,
    DEG_MIN_SEC,
    UTM,
}
