package org.sollerel.BelraRo.activelook.glasslib;

/**
 * @see LayoutLine
 * @see LayoutPoint
 * @see LayoutRect
 * @see LayoutRectf
 */
public abstract class LayoutItem {
    
}
