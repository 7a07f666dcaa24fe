/*
 * Two pressure reference constants, QNH and STD, with no behaviour here.
 */
package org.sollerel.BelraRo.widget.w;

public enum PressureReference {
    QNH,
    STD,
}
