/*
 * Axis-aligned rectangle given by left, top, width and height in ints, plus an enabled flag.
 */
package org.sollerel.BelraRo.ui;

public abstract class TouchArea {
    public int left;
    public int top;
    public int width;
    public int height;
    public boolean enabled = true;

    public final boolean contains(float f, float f2) {
        int i = this.left;
        // All edges are inclusive: with left 10 and width 20, both x = 10 and x = 30 are inside.
        if (f >= i && f <= i + this.width) {
            int i2 = this.top;
            if (f2 >= i2 && f2 <= i2 + this.height) {
                return true;
            }
        }
        return false;
    }
}
