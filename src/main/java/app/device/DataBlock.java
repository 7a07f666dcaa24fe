/*
 * Pairs an index with a payload; the array reference is kept as given, so later changes to the
 * caller's array show through here.
 */
package app.device;

public final class DataBlock {
    public final int index;
    public final byte[] payload;

    public DataBlock(final int index, final byte[] payload) {
        this.index = index;
        this.payload = payload;
    }
}
