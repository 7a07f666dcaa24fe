/*
 * Three widget size choices whose ordinals run from 0 to 2 in the declared order.
 */
package org.sollerel.BelraRo.widget.helper;

public enum WidgetSize {
	SMALL, MEDIUM, LARGE;


}
