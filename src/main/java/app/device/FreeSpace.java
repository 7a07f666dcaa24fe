/*
 * Immutable pair of a total size and the free space within it, both longs, with a toString for
 * logging.
 */
package app.device;

public final class FreeSpace {
    public final long totalSize;
    public final long freeSpace;

    public FreeSpace(final long totalSize, final long freeSpace) {
        this.totalSize = totalSize;
        this.freeSpace = freeSpace;
    }

    @Override
    public final String toString() {
        return "FreeSpace{" + "totalSize=" + this.totalSize + ", freeSpace=" + this.freeSpace + '}';
    }
}
