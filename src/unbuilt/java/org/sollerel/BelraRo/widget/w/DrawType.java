package org.sollerel.BelraRo.widget.w;

/**
 * How an airspace is shown in the airspace proximity display: the pilot is inside it, it is
 * above/below (vertical) or beside (horizontal) the pilot, or it is the green "all clear" case.
 */
public enum DrawType {
    INSIDE,
    VERTICAL,
    HORIZONTAL,
    GREEN,
}
