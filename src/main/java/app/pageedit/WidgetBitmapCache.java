/*
 * Keeps one widget's rendering in an off-screen bitmap and draws that bitmap at the widget's
 * position each time. The image is re-rendered only when dirty is set, no bitmap exists yet, or
 * the widget's size differs from the cached size by more than one pixel, and a new bitmap is
 * allocated only in the last two cases; otherwise the cached image is reused as is.
 */
package app.pageedit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.widget.draw.GaugeRenderer;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.BaseWidget;

public final class WidgetBitmapCache {
    public Bitmap bitmap;
    public Canvas canvas;
    public int height;
    /**
     * Forces a repaint at the current size on the next draw; cleared after every repaint.
     */
    public boolean dirty;
    public int width;
    public final BaseWidget widget;

    public WidgetBitmapCache(BaseWidget baseWidget) {
        this.widget = baseWidget;
    }

    public final void draw(Canvas canvas, GaugeRenderer gaugeRenderer) {
        BaseWidget baseWidget = this.widget;
        BaseWidget baseWidget2 = baseWidget;
        int width = baseWidget2.getWidth() - this.width;
        int height = baseWidget2.getHeight() - this.height;
        // redraw when marked dirty or when the size changed by more than one pixel
        if (this.dirty || this.bitmap == null || width < -1 || width > 1 || height < -1 || height > 1) {
            int width2 = baseWidget2.getWidth() - this.width;
            int height2 = baseWidget2.getHeight() - this.height;
            Bitmap bitmap = this.bitmap;
            if (bitmap == null || width2 < -1 || width2 > 1 || height2 < -1 || height2 > 1) {
                this.width = baseWidget2.getWidth();
                this.height = baseWidget2.getHeight();
                Bitmap bitmap2 = this.bitmap;
                if (bitmap2 != null) {
                    bitmap2.recycle();
                }
                // The renderer's style is set on the widget and invalidateAll is called only when
                // a new bitmap is made, not on a same-size repaint.
                baseWidget2.setStyle(gaugeRenderer);
                baseWidget2.invalidateAll();
                try {
                    this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    // On out-of-memory, one retry follows a garbage collection request; a second
                    // failure is not caught here.
                    Logger.logErrorWithException("Out of memory while allocating bitmap - PageEditView... trying to collect garbage manually", e);
                    System.gc();
                    Logger.logError("Going to allocate the bitmap again... Going to crash probably...");
                    this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
                }
                Bitmap bitmap3 = this.bitmap;
                bitmap3.eraseColor(gaugeRenderer.colorPrimary);
                this.canvas = new Canvas(this.bitmap);
            } else {
                bitmap.eraseColor(gaugeRenderer.colorPrimary);
            }
            Canvas canvas2 = this.canvas;
            // save and restore keep any transform or clip the widget sets out of the next repaint;
            // a failing widget draw is logged, and the cache still counts as clean afterwards.
            canvas2.save();
            try {
                Canvas canvas3 = this.canvas;
                baseWidget.draw(canvas3);
            } catch (Throwable th) {
                Logger.logErrorWithException("Widget draw failed", th);
            } finally {
                Canvas canvas4 = this.canvas;
                canvas4.restore();
            }
            this.dirty = false;
        }
        Bitmap bitmap4 = this.bitmap;
        canvas.drawBitmap(bitmap4, baseWidget2.getLeft(), baseWidget2.getTop(), (Paint) null);
    }
}
