package org.sollerel.BelraRo.tracklog;

/**
 * Where an IGC file's I record puts the extra latitude (LAD) and longitude (LOD) decimals in
 * every B record: byte positions, 1-based and inclusive, 0 when absent.
 */
public final class IgcLatLonExtensions {
    public static final class ByteRange {
        public int start;
        public int end;
    }

    public final ByteRange lad = new ByteRange();
    public final ByteRange lod = new ByteRange();
}
