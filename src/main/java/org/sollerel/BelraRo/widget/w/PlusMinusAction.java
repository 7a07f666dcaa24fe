/*
 * Two constants, ACTION_PLUS and ACTION_MINUS, with no behaviour here.
 */
package org.sollerel.BelraRo.widget.w;

public enum PlusMinusAction {
    ACTION_PLUS,
    ACTION_MINUS,
}
