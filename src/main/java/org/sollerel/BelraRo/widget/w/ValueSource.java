/*
 * Two constants, ACTUAL and COMPUTED, with no behaviour here.
 */
package org.sollerel.BelraRo.widget.w;

public enum ValueSource {
    ACTUAL,
    COMPUTED,
}
