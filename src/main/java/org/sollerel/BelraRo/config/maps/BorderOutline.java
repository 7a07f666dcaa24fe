package org.sollerel.BelraRo.config.maps;

/**
 * The world's coastline and border outline that the terrain map draws over the tiles: 1074
 * segments (start index into the deltas, end index, Mercator x and y of the first point, as 16-bit
 * fractions) and the point-to-point deltas. The outline data shipped inside a library class that the
 * tree does not hold; without it the table is empty and the map draws no outline.
 */
public final class BorderOutline {
    /**
     * Sized 1074 × 3 + 1 = 3223 shorts, all zero.
     */
    public static final short[] segments = new short[1074 * 3 + 1];
    /**
     * Empty, so no segment has any point to draw.
     */
    public static final byte[] deltas = new byte[0];

    private BorderOutline() {
    }
}
