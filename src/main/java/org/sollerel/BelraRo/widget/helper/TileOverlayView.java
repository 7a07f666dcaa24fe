/*
 * Draws cached map tile bitmaps over a chart view on each draw pass, but only once its zoom index
 * is 14 or more. For every tile index covering the chart's corner bounds it searches a circular
 * doubly linked list of MapOverlay entries, shared through MapOverlays under MapOverlays.lock. A
 * matching entry moves to the front of the list, while a tile with no entry gets a new one
 * inserted and enqueued for loading. Bitmaps from ready entries are placed at the tile corner
 * projected through the chart's forward transform, scaled to the tile size and rotated with the
 * chart. renderSettings must be assigned before the first draw, since onDraw reads it unchecked.
 */
package org.sollerel.BelraRo.widget.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.sollerel.BelraRo.map.MapOverlay;
import org.sollerel.BelraRo.map.MapOverlays;
import org.sollerel.BelraRo.util.RotMatrix;

public final class TileOverlayView extends View {

    public final geodesy.ChartView tiles;
    public final boolean doubleSized;
    public final RectF destRect;
    public final Matrix matrix;
    public app.widget.draw.GaugeRenderer renderSettings;

    public TileOverlayView(Context context, geodesy.ChartView chartView, boolean doubleSized) {
        super(context);
        tiles = chartView;
        this.doubleSized = doubleSized;
        destRect = new RectF();
        matrix = new Matrix();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (tiles.zoomIndex < 14) return;

        geodesy.BoundingBox bounds = tiles.getCornerBounds();

        int z = tiles.zoomIndex;
        int scale = geodesy.ChartView.ZOOM_SCALES[z];

        // Tile edge in pixels is 256 on even zoom indices and 362 on odd ones; it is used both to
        // derive ntiles and as the drawn tile size.
        int psize = z % 2 == 0 ? 256 : 362;
        // number of tiles per map unit (integer division)
        double ntiles = scale / psize;

        int bgColor = 0xff000000;
        // The height doubles as the cache key's style, so a doubleSized view (4 larger) has
        // separate entries for the same tile.
        int textHeight = renderSettings.colorTextDefault + (doubleSized ? 4 : 0);

        // Bounds are scaled into tile indices and floored, e.g. 3.7 with ntiles 16 gives tile 59;
        // the loops include the max index so partly visible edge tiles are drawn too.
        int xmin = (int) Math.floor(bounds.minX * ntiles);
        int xmax = (int) Math.floor(bounds.maxX * ntiles);
        int ymin = (int) Math.floor(bounds.minY * ntiles);
        int ymax = (int) Math.floor(bounds.maxY * ntiles);

        Paint paint = renderSettings.circlePaint;
        paint.setColor(bgColor);

        for (int y = ymin; y <= ymax; y++)
            for (int x = xmin; x <= xmax; x++) {
                double fx = x / ntiles;
                double fy = y / ntiles;
                // Read once per tile and stored as lastUsed on the entry found or created.
                long currTstamp = System.currentTimeMillis();

                Bitmap bmp = null;
                synchronized (org.sollerel.BelraRo.map.MapOverlays.lock) {
                    MapOverlay hpointer = MapOverlays.head;
                    MapOverlay pointer = hpointer;
                    // The head is a sentinel in a circular list: the scan starts after it and
                    // stops on returning to it, and break leaves pointer on the match, so pointer
                    // == hpointer afterwards means no entry matched.
                    while ((pointer = pointer.next) != hpointer) {
                        if ((pointer.zoom == z) && (pointer.x == x) && (pointer.y == y)
                                && (pointer.style == textHeight)) {
                            pointer.lastUsed = currTstamp;
                            // Entries in state 0 or 2 are queued again unless already pending, so
                            // a tile is never queued twice.
                            if ((pointer.state == 0 || pointer.state == 2) && !MapOverlays.pending.contains(pointer))
                                MapOverlays.enqueue(pointer);
                            // Put the element to the front
                            if (hpointer.next != pointer) {
                                pointer.prev.next = pointer.next;
                                pointer.next.prev = pointer.prev;
                                pointer.next = hpointer.next;
                                pointer.prev = hpointer;
                                hpointer.next = pointer;
                                // After relinking, pointer.next is the former first entry, whose
                                // prev must now point back to the moved entry.
                                pointer.next.prev = pointer;
                            }
                            // State 4 uses the plain image and any other state of 2 or more the
                            // doubled one; below 2 bmp stays null and the tile is skipped this
                            // pass.
                            if (pointer.state == 4) bmp = pointer.images.plain;
                            else if (pointer.state >= 2) bmp = pointer.images.doubled;
                            break;
                        }
                    }
                    if (pointer == hpointer) {
                        // A miss adds a fresh state 0 entry with no images right after the head
                        // and enqueues it; nothing is drawn for this tile until a later pass finds
                        // it loaded.
                        MapOverlay pointer1 = new MapOverlay();
                        pointer1.state = 0;
                        pointer1.lastUsed = currTstamp;
                        pointer1.zoom = z;
                        pointer1.x = x;
                        pointer1.y = y;
                        pointer1.style = textHeight;
                        pointer1.images = null;
                        pointer1.next = hpointer.next;
                        pointer1.prev = hpointer;
                        hpointer.next = pointer1;
                        pointer1.next.prev = pointer1;
                        MapOverlays.enqueue(pointer1);
                    }
                }
                if (bmp != null) {
                    RotMatrix rot = tiles.transform.forward;
                    // Divides by the homogeneous W term to get the screen position of the tile's
                    // top-left corner.
                    float bx = (float) (rot.transformX(fx, fy) / rot.transformW(fx, fy));
                    float by = (float) (rot.transformY(fx, fy) / rot.transformW(fx, fy));
                    if (tiles.rotation != 0) {
                        matrix.reset();
                        // A bitmap whose width differs from psize is scaled to it, e.g. 512 wide
                        // with psize 256 gives 0.5; the extra 1.005 enlarges each tile by half a
                        // percent so neighbours overlap slightly after rotation.
                        float scl = bmp.getWidth() == psize ? 1.0f : (float) psize / bmp.getWidth();
                        scl *= 1.005f;
                        // Order matters: scale and rotate about the bitmap's own corner first,
                        // then move that corner to the projected point.
                        matrix.postScale(scl, scl);
                        matrix.postRotate((float) tiles.rotation);
                        matrix.postTranslate(bx, by);
                        canvas.drawBitmap(bmp, matrix, paint);
                    } else {
                        // Unrotated tiles of the right width are drawn as is; others are stretched
                        // into a psize square held in the reused destRect.
                        if (bmp.getWidth() == psize)
                            canvas.drawBitmap(bmp, bx, by, null);
                        else {
                            destRect.left = bx;
                            destRect.top = by;
                            destRect.right = bx + psize;
                            destRect.bottom = by + psize;
                            canvas.drawBitmap(bmp, null, destRect, null);
                        }
                    }
                }
            }
    }

}
