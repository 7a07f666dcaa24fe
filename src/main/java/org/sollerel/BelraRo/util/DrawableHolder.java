/*
 * Mutable holder for a single Drawable reference, which starts out null.
 */
package org.sollerel.BelraRo.util;

import android.graphics.drawable.Drawable;

public final class DrawableHolder {
    public Drawable drawable;
}
