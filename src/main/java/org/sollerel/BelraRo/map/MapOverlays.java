package org.sollerel.BelraRo.map;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.NativeLibrary;

/**
 * The terrain overlay tiles of the map: a most-recently-used ring of {@link MapOverlay} (head is
 * the sentinel; the map view moves a tile it draws to the front) and the tiles waiting to be
 * rendered (pending). A background thread renders each enqueued tile with the terrain library,
 * first coarse then full, and lists the finished tiles in {@link #overlays} until the screen
 * has redrawn (RedrawRunner drops the older ones). Everything is guarded by {@link #lock}.
 */
public final class MapOverlays {
    public static final Object lock = new Object();
    /** Tiles finished since the previous redraw of the screen */
    public static final ArrayList<MapOverlay> overlays = new ArrayList<>();
    public static final MapOverlay head = new MapOverlay();
    public static final ArrayList<MapOverlay> pending = new ArrayList<>();
    /** Tiles kept in the ring; the least recently used ones beyond are dropped */
    public static final int MAX_TILES = 64;

    private static ElevationBitmapFactory bitmaps;
    private static final ExecutorService renderer = Executors.newSingleThreadExecutor();

    static {
        head.next = head;
        head.prev = head;
    }

    private MapOverlays() {}

    /** Queues the tile for its next image (call with lock held). */
    public static void enqueue(MapOverlay tile) {
        pending.add(tile);
        trim(tile);
        // One render thread, so tiles are drawn one at a time in enqueue order. render checks
        // pending, so a tile that trim has already dropped is skipped.
        renderer.execute(() -> render(tile));
    }

    // Drops the least recently used tiles beyond MAX_TILES, except the one being asked for (lock held)
    private static void trim(MapOverlay keep) {
        int n = 0;
        MapOverlay p = head.next;
        // Skips the first MAX_TILES tiles from the front of the ring; every tile after them is
        // dropped.
        while (p != head && n < MAX_TILES) {
            p = p.next;
            n++;
        }
        while (p != head) {
            MapOverlay next = p.next;
            // The tile being asked for stays, even past the limit, so its render result is not
            // thrown away.
            if (p == keep) {
                p = next;
                continue;
            }
            p.prev.next = next;
            next.prev = p.prev;
            p.next = null; // out of the ring: render releases the pair of a tile it was drawing
            pending.remove(p);
            // A tile in state 1 or 3 is being drawn into its pair; render releases that pair when
            // it sees next == null.
            if (p.images != null && bitmaps != null && p.state != 1 && p.state != 3) {
                bitmaps.releaseBitmapPair(p.images.pair);
                p.images = null;
                p.state = 0;
            }
            p = next;
        }
    }

    // Releases the pair of a tile that trim took out of the ring while it was rendered (lock held)
    private static boolean releaseIfTrimmed(MapOverlay tile, ElevationBitmapFactory.BitmapPair pair) {
        // Still in the ring: the pair belongs to the tile.
        if (tile.next != null) {
            return false;
        }
        bitmaps.releaseBitmapPair(pair);
        tile.images = null;
        tile.state = 0;
        return true;
    }

    private static void render(MapOverlay tile) {
        boolean coarse;
        ElevationBitmapFactory.BitmapPair pair;
        synchronized (lock) {
            // Already rendered, or dropped by trim: nothing to do.
            if (!pending.remove(tile)) {
                return;
            }
            // State 0 draws the coarse image into a new pair. Otherwise the full image goes into
            // the pair the coarse pass left in tile.images.
            coarse = tile.state == 0;
            if (coarse) {
                if (bitmaps == null) {
                    bitmaps = new ElevationBitmapFactory();
                }
                // Odd and even zooms use pairs of different size (256 or 362 px per
                // MapOverlay.Images).
                pair = bitmaps.obtainBitmapPair(tile.zoom % 2 != 0);
                // No pair to be had: the tile stays at state 0 and out of pending until it is
                // enqueued again.
                if (pair == null) {
                    return;
                }
            } else {
                pair = tile.images.pair;
            }
            // Set under the lock before drawing, so trim leaves this pair alone during the native
            // call.
            tile.state = coarse ? 1 : 3;
        }
        try {
            if (coarse) {
                // the coarse image first, so the map shows the terrain soon
                NativeLibrary.renderElevationTile(pair.subBitmap, tile.zoom, tile.x, tile.y, tile.style, false);
            } else {
                NativeLibrary.renderElevationTile(pair.mainBitmap, tile.zoom, tile.x, tile.y, tile.style, false);
            }
        } catch (Throwable e) {
            Logger.logVerboseException(e);
            synchronized (lock) {
                // The tile left the ring while it was drawn: its pair goes back to the factory
                // instead.
                if (releaseIfTrimmed(tile, pair)) {
                    return;
                }
                // no terrain: an empty full image, so the tile is not asked for again
                MapOverlay.Images images = new MapOverlay.Images();
                images.pair = pair;
                tile.images = images;
                tile.state = 4;
            }
            return;
        }
        synchronized (lock) {
            if (releaseIfTrimmed(tile, pair)) {
                return;
            }
            // The full pass reuses the coarse pass's Images, so doubled stays drawable next to
            // plain.
            MapOverlay.Images images = tile.images != null ? tile.images : new MapOverlay.Images();
            images.pair = pair;
            if (coarse) {
                images.doubled = pair.subBitmap;
                tile.state = 2;
            } else {
                images.plain = pair.mainBitmap;
                tile.state = 4;
            }
            tile.images = images;
            tile.timestamp = SystemClock.uptimeMillis();
            // Listed so the next redraw shows the new image.
            overlays.add(tile);
        }
    }
}
