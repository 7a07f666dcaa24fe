/*
 * Shows a drawable resource, centred as a square, in a status line item; setIcon only records the
 * id, and drawContent loads the drawable lazily, loading it again whenever iconRes differs from
 * the cached id.
 */
package org.sollerel.BelraRo.widget.w;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.widget.draw.GaugeRenderer;

import org.sollerel.BelraRo.config.AppConfig;

/** An item of the status line that shows an icon (a drawable resource), square in the line's height. */
public final class IconItem extends AbstractLabelRenderer {
    public int iconRes;
    private Drawable drawable;
    /**
     * Resource id the cached drawable was loaded from, compared with iconRes to notice a new icon.
     */
    private int drawableRes;
    private final Rect bounds = new Rect();

    public void setIcon(int res) {
        this.iconRes = res;
    }

    @Override
    public float measureWidth(int height, int descHeight) {
        return descHeight;
    }

    @Override
    public void drawContent(Canvas canvas, GaugeRenderer style, float density, int left, int top, int right, int bottom) {
        // Id 0 means no icon: nothing is drawn.
        if (iconRes == 0) {
            return;
        }
        if (drawable == null || drawableRes != iconRes) {
            drawable = ContextCompat.getDrawable(AppConfig.getContext(), iconRes);
            drawableRes = iconRes;
        }
        // A failed load leaves drawable null, so the next draw tries again.
        if (drawable == null) {
            return;
        }
        // Example: a box 40 wide and 20 high gives size 20, x = left + 10, y = top.
        int size = Math.min(right - left, bottom - top);
        int x = left + (right - left - size) / 2;
        int y = top + (bottom - top - size) / 2;
        bounds.set(x, y, x + size, y + size);
        drawable.setBounds(bounds);
        drawable.draw(canvas);
    }
}
