package org.sollerel.BelraRo.map;

import android.graphics.Bitmap;

/**
 * One terrain overlay tile of the map (zoom level, tile x/y, drawing style), an entry of the
 * most-recently-used ring of {@link MapOverlays} (next/prev). state: 0 new, 1 coarse image being
 * rendered, 2 coarse image ready (images.doubled, drawn scaled up), 3 full image being rendered,
 * 4 full image ready (images.plain).
 */
public final class MapOverlay {
    public static final class Images {
        /** The tile at full resolution (256 or 362 px) */
        public Bitmap plain;
        /** The coarse tile (48 or 68 px), drawn scaled up until the full one is there */
        public Bitmap doubled;
        /**
         * The factory pair the bitmaps come from; it is released to ElevationBitmapFactory as a
         * whole.
         */
        ElevationBitmapFactory.BitmapPair pair;
    }

    public int zoom;
    public int x;
    public int y;
    public int style;
    /**
     * volatile, so a read without MapOverlays.lock still sees the latest state the render thread
     * wrote.
     */
    public volatile int state;
    public long lastUsed;
    /** When its last image was finished (ms, uptime) */
    public long timestamp;
    public Images images;
    /**
     * MapOverlays.trim sets next to null when it takes the tile out of the ring.
     */
    public MapOverlay next;
    public MapOverlay prev;
}
