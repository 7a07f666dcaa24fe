package org.sollerel.BelraRo.widget.w;

/**
 * The kind of navigation information that is displayed.
 */
public enum NavigationInfoType {
    /**
     * Declaration order fixes each constant's ordinal and compareTo order.
     */
    N_BEARING,
    N_HEADING,
    N_NAVIGATION_POINT,
    N_NAVIGATION,
    N_NAVIGATION_CYLINDER,
    N_WIND,
}
