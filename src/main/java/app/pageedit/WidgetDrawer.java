package app.pageedit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

import app.widget.draw.GaugeRenderer;
import org.sollerel.BelraRo.widget.BaseWidget;

/**
 * Draws the widgets of the page editor through a bitmap per widget (WidgetBitmapCache), so a page
 * being edited is not redrawn widget by widget on every touch. Widgets drawn by the map engine
 * after the first one get a placeholder (one map view per page).
 */
public final class WidgetDrawer {
    public final PageEditView view;
    /** The bitmap caches, one per widget drawn. */
    public final ArrayList<WidgetBitmapCache> caches = new ArrayList<>();
    public final Paint placeholderPaint = new Paint();

    public WidgetDrawer(PageEditView view) {
        this.view = view;
        placeholderPaint.setColor(Color.argb(96, 128, 128, 128));
        placeholderPaint.setStyle(Paint.Style.FILL);
    }

    /** The cache of the widget, made on first use. */
    public final synchronized WidgetBitmapCache cacheOf(BaseWidget widget) {
        for (WidgetBitmapCache c : caches)
            if (c.widget == widget)
                return c;
        WidgetBitmapCache c = new WidgetBitmapCache(widget);
        c.dirty = true;
        caches.add(c);
        return c;
    }

    public final void drawWidget(Canvas canvas, GaugeRenderer renderer, BaseWidget widget) {
        // A widget without area is skipped, and no cache is made for it.
        if (widget.getWidth() <= 0 || widget.getHeight() <= 0)
            return;
        cacheOf(widget).draw(canvas, renderer);
    }

    public final void drawWidgetPlaceholder(Canvas canvas, BaseWidget widget) {
        canvas.drawRect(widget.getLeft(), widget.getTop(), widget.getRight(), widget.getBottom(), placeholderPaint);
    }
}
