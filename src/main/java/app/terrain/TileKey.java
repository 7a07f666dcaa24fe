/*
 * Value key for a tile's x/y pair: two keys are equal when both coordinates match, and the hash is
 * built from both.
 */
package app.terrain;

/**
 * Coordinates of one terrain tile.
 */
public final class TileKey {

    public final int tileX, tileY;

    public TileKey(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TileKey) {
            TileKey other = (TileKey) o;
            return tileX == other.tileX && tileY == other.tileY;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: x=5, y=42 gives 20480 | 42 = 20522. Keys with y from 0 to 4095 and different
        // coordinates get different hashes.
        return this.tileX << 12 | this.tileY;
    }
}
