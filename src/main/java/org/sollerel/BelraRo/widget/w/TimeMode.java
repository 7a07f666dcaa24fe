package org.sollerel.BelraRo.widget.w;

/**
 * How the time is displayed.
 */
public enum TimeMode {
    /**
     * Declaration order fixes each constant's ordinal and compareTo order.
     */
    ABSOLUTE_TIME,
    RELATIVE_TIME,
}
