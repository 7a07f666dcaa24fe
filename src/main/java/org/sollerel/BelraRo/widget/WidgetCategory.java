/*
 * Four widget categories: GROUND, AIRSPEED, GLIDE and XC.
 */
package org.sollerel.BelraRo.widget;

public enum WidgetCategory {
    GROUND,
    AIRSPEED,
    GLIDE,
    XC
}
