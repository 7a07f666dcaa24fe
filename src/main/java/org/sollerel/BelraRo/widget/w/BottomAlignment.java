/*
 * Three alignments along the bottom edge: left, center, right.
 */
package org.sollerel.BelraRo.widget.w;

public enum BottomAlignment {
    BOT_LEFT,
    BOT_CENTER,
    BOT_RIGHT,
}
