package org.sollerel.BelraRo.config.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.terrain.DownloadQueue;
import geodesy.BoundingBox;

import org.sollerel.BelraRo.DispatchRunnable;

/**
 * The terrain tile map of the maps screen: the half-degree cells coloured by their download state
 * (tiles), over the country borders, showing viewport. The picture is drawn on a background
 * thread (DispatchRunnable kind 3) into cachedBitmap whenever needsRedraw is set.
 */
public final class TerrainMapView extends View {
    public static final int NO_TILE = -1;

    /** The area shown, in planar (Mercator) coordinates. */
    public BoundingBox viewport = new BoundingBox(0.0, 0.1, 1.0, 0.9);
    /** The zoom level used when the viewport gives none. */
    public int zoom = 2;
    public DownloadQueue tiles;
    /**
     * Volatile because the background renderer writes it while onDraw reads it on the main thread.
     */
    public volatile Bitmap cachedBitmap;
    public volatile boolean needsRedraw = true;
    /**
     * A single thread, so renders run one at a time and in the order requested.
     */
    private final ExecutorService renderer = Executors.newSingleThreadExecutor();

    public TerrainMapView(Context context) {
        super(context);
    }

    public TerrainMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows area (planar coordinates) and draws the map again. */
    public void showArea(BoundingBox area) {
        viewport = area;
        needsRedraw = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached picture has the old size, so the next draw renders a new one.
        needsRedraw = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is queued before tiles is set or while the view has no size. needsRedraw stays
        // set for a later draw.
        if (needsRedraw && tiles != null && getWidth() > 0 && getHeight() > 0) {
            // Cleared before queuing, so a request made during a render queues another one.
            needsRedraw = false;
            renderer.execute(new DispatchRunnable(3, this));
        }
        // Read once into a local because the renderer may replace the field meanwhile. Before the
        // first render nothing is drawn.
        Bitmap bitmap = cachedBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0f, 0f, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the render thread together with the view. Queued renders are dropped and a running
        // one is interrupted.
        renderer.shutdownNow();
        super.onDetachedFromWindow();
    }
}
