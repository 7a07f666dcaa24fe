/*
 * Three call modes; CallStateListener turns on the speaker for C_CALL_LOUD.
 */
package org.sollerel.BelraRo.widget.w;

public enum CallMode {
    C_DIAL,
    C_CALL,
    C_CALL_LOUD,
}
