/*
 * Copies the glass manager's bitmap into the widget, scaled to fit while keeping its aspect ratio
 * and centred. When no bitmap exists, the widget shows its title instead.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.BaseWidget;

/** Shows the picture last drawn for the ActiveLook glasses (their local mirror bitmap), scaled to the widget. */
public final class WDebugActivelook extends BaseWidget {
    /**
     * The two rectangles are kept as fields so that drawing allocates nothing on each frame.
     */
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public WDebugActivelook(Context context) {
        super(context, 10, 8);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = info.glassManager.getBitmap();
        if (bitmap == null) {
            style.drawCenteredLabel(canvas, getWidth(), getContext().getString(R.string.debug_wActiveLookTitle));
            return;
        }
        // The smaller ratio makes the whole bitmap fit. For example, a 304x256 bitmap in a 600x300
        // widget uses 300/256 ≈ 1.17, draws at 356x300 and leaves 122 px on each side.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        int w = (int) (bitmap.getWidth() * scale);
        int h = (int) (bitmap.getHeight() * scale);
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(bitmap, src, dst, null);
    }

    /**
     * A redraw picks up whatever bitmap the glass manager holds at that time.
     */
    @Override
    public void invalidateAll() {
        invalidate();
    }
}
