package app.terrain;

import java.io.File;
import java.util.Locale;

import geodesy.Geodesy;

/**
 * The download states of the terrain tiles (.gec files): a grid of 720 x 360 cells of half a
 * degree, row 0 at 90 N, column 0 at 180 W; a tile's key is (column, row) and its file is
 * "%03dx%03d.gec". Each cell holds a status (NONE, AVAILABLE, FAILED, QUEUED, DOWNLOADED),
 * plus {@link #HIGHLIGHT} for the tiles of the selected region. Access it synchronized on the queue.
 */
public final class DownloadQueue {
    public static final int COLUMNS = 720;
    public static final int ROWS = 360;

    /** No terrain data exists for the cell (sea). */
    public static final int NONE = 0;
    /** Terrain data can be downloaded. */
    public static final int AVAILABLE = 1;
    /** The last download failed. */
    public static final int FAILED = 2;
    /** Waiting for its download. */
    public static final int QUEUED = 3;
    /** The file is on the device. */
    public static final int DOWNLOADED = 4;
    /** Flag: the tile belongs to the selected region (drawn lighter). */
    public static final int HIGHLIGHT = 0x40;

    /** The cells, row by row. */
    public final byte[] data = new byte[COLUMNS * ROWS];

    /** The row of the cells at the planar (Mercator) y. */
    public static int rowIndex(double planarY) {
        // For example, latitude 45.2 gives (90 - 45.2) * 2 = 89.6, which is row 89.
        return (int) Math.floor((90.0 - Geodesy.mercatorYToLat(planarY)) * 2.0);
    }

    /** The planar (Mercator) y of the top edge of the row. */
    public static double rowY(int row) {
        return Geodesy.latToMercatorY(90.0 - row / 2.0);
    }

    /** The file name of the tile. */
    public static String fileName(TileKey tile) {
        // For example, column 5 and row 12 give "005x012.gec".
        return String.format(Locale.ENGLISH, "%03dx%03d.gec", tile.tileX, tile.tileY);
    }

    private static int index(TileKey tile) {
        // A key outside the grid reads as NONE, and the setters ignore it.
        if (tile.tileX < 0 || tile.tileX >= COLUMNS || tile.tileY < 0 || tile.tileY >= ROWS) {
            return -1;
        }
        return tile.tileY * COLUMNS + tile.tileX;
    }

    /** The status of the tile (without the highlight flag). */
    public synchronized int getStatus(TileKey tile) {
        int i = index(tile);
        // Strips the flag, so callers compare against the plain status constants.
        return i < 0 ? NONE : data[i] & ~HIGHLIGHT;
    }

    public synchronized void setStatus(TileKey tile, int status) {
        int i = index(tile);
        if (i >= 0) {
            // Keeps the highlight bit while replacing the status. Statuses must stay below
            // HIGHLIGHT, or they would clash with the flag.
            data[i] = (byte) ((data[i] & HIGHLIGHT) | status);
        }
    }

    public synchronized void markQueued(TileKey tile) {
        setStatus(tile, QUEUED);
    }

    public synchronized void markDownloaded(TileKey tile) {
        setStatus(tile, DOWNLOADED);
    }

    public synchronized void markFailed(TileKey tile) {
        setStatus(tile, FAILED);
    }

    /** The tile is neither queued nor on the device any more: it can be downloaded again. */
    public synchronized void remove(TileKey tile) {
        setStatus(tile, AVAILABLE);
    }

    public synchronized void setHighlighted(TileKey tile, boolean highlighted) {
        int i = index(tile);
        if (i >= 0) {
            data[i] = (byte) (highlighted ? data[i] | HIGHLIGHT : data[i] & ~HIGHLIGHT);
        }
    }

    /** Marks every tile whose file is in the directory as downloaded. */
    public synchronized void scanDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            // The length 11 is 3 digits, 'x', 3 digits and ".gec". A ".tmp" file is longer, so a
            // partial download is never counted. Parsed numbers outside the grid are dropped by
            // setStatus.
            if (f.isFile() && name.length() == 11 && name.endsWith(".gec") && name.charAt(3) == 'x') {
                try {
                    int x = Integer.parseInt(name.substring(0, 3));
                    int y = Integer.parseInt(name.substring(4, 7));
                    markDownloaded(new TileKey(x, y));
                } catch (NumberFormatException e) {
                    // not a tile file
                }
            }
        }
    }
}
