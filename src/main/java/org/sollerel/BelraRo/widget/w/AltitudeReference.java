/*
 * Three altitude reference constants: AGL, AMSL and DROP.
 */
package org.sollerel.BelraRo.widget.w;

public enum AltitudeReference {
    AGL,
    AMSL,
    DROP,
}
