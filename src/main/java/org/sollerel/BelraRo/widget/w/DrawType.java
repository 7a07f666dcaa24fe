package org.sollerel.BelraRo.widget.w;

/**
 * How an airspace is shown in the airspace proximity display: the pilot is inside it, inside a
 * green (class W, permitted) airspace, or it is above/below (vertical) or beside (horizontal) the
 * pilot. The order is read by WAirspaceProximity.drawAirspace: INSIDE and GREEN highlight both
 * distance lines, VERTICAL the vertical one, HORIZONTAL the horizontal one when at its height.
 */
public enum DrawType {
    INSIDE,
    GREEN,
    VERTICAL,
    HORIZONTAL,
}
