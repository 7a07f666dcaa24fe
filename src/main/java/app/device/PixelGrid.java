/*
 * Grid of byte pixels stored row first, so pixels[y][x], while every accessor takes (x, y) and
 * swaps them. The format is always 1, which makes toString draw the grid as text: two characters
 * per pixel and a newline per row.
 */
package app.device;

public final class PixelGrid {
    public final int format;
    public final byte[][] pixels;
    public final int width;
    public final int height;

    public PixelGrid(final int width, final int height) {
        format = 1;
        // Allocated as height rows of width bytes each, all starting at 0.
        this.pixels = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    @Override
    public final String toString() {
        switch (this.format) {
            case 1:
                // Sized for two characters per pixel; the newline per row can push it past this,
                // and the builder then grows.
                StringBuilder builder = new StringBuilder(this.width * 2 * this.height + 2);
                for (int row = 0; row < this.height; ++row) {
                    for (int col = 0; col < this.width; ++col) {
                        // A row {0, 1, 5} renders as " 0 1  " followed by a newline: any value
                        // other than 0 or 1 shows as blank.
                        switch (this.pixels[row][col]) {
                            case 0:
                                builder.append(" 0");
                                break;
                            case 1:
                                builder.append(" 1");
                                break;
                            default:
                                builder.append("  ");
                                break;
                        }
                    }
                    builder.append('\n');
                }
                return builder.toString();
        }
        return super.toString();
    }

    /**
     * There is no range check, so an x or y outside the grid throws
     * ArrayIndexOutOfBoundsException.
     */
    public final byte getPixel(final int x, final int y) {
        return this.pixels[y][x];
    }

    public final void setPixel(final int x, final int y, final int pixel) {
        // Only the low 8 bits are stored, so 257 is kept as 1 and 255 is read back as -1.
        this.pixels[y][x] = (byte) pixel;
    }

    public final void setPixelFlag(final int x, final int y, final boolean flag) {
        // Writes 1 or 0, the two values toString draws as digits.
        this.pixels[y][x] = flag ? (byte) 1 : (byte) 0;
    }
}
