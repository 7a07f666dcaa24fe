/*
 * Enumerates five interaction modes that combine touch with short or long clicks.
 */
package org.sollerel.BelraRo.widget;

public enum InteractionMode {
    INTER_NONE,
    INTER_TOUCHABLE,
    INTER_CLICK_LONG,
    INTER_CLICK_SHORT,
    INTER_TOUCHABLE_CLICK_LONG
}
