package org.oscim.android.tiling.source.mbtiles;

/**
 * Exception when the selected MBTiles file is not supported.
 */
public class MBTilesUnsupportedException extends RuntimeException {
}
