package org.sollerel.BelraRo.widget.w;

/**
 * Reference direction used for orientation.
 */
public enum NorthReference {
    /**
     * Declaration order fixes each constant's ordinal and compareTo order.
     */
    NORTH,
    HEADING,
    BEARING,
    TRAVEL_DIRECTION,
}
