/*
 * Screen interaction states; RedrawRunner picks its redraw timing from them.
 */
package org.sollerel.BelraRo.ui;

public enum InteractionMode
{
	RENDER, DRAG, DROP, WIDGET, MENU;
}
