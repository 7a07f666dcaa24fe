/*
 * Immutable description of one layout element: an id, position, size, foreground, font and text
 * offset, plus a buffer of sub-commands that starts empty. toString dumps every field and the
 * sub-command bytes as hex, and prints a few attributes the class does not store as fixed values.
 */
package app.device;

import command.CommandBuffer;

public final class LayoutParameters {
    public final byte id;
    public final short x;
    public final byte y;
    public final short width;
    public final byte height;
    public final byte fg;
    public final byte font;
    public final boolean textValid;
    public final short textX;
    public final byte textY;
    /**
     * Created empty for each instance and never reassigned, so callers add sub-commands through
     * this same buffer after construction.
     */
    public final CommandBuffer subCommands;

    public LayoutParameters(final byte id, final short x, final byte y, final short width, final byte height, final byte fg, final byte font, final boolean textValid, final short textX, final byte textY) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fg = fg;
        this.font = font;
        this.textValid = textValid;
        this.textX = textX;
        this.textY = textY;
        this.subCommands = new CommandBuffer();
    }

    @Override
    public final String toString() {
        StringBuilder builder2 = new StringBuilder();
        // Every byte of the buffer's data array is printed as two uppercase hex digits with no
        // separator; %02X on a Byte treats negatives as unsigned, so {0x0A, -1} becomes "0AFF".
        byte[] bytes = this.subCommands.data;
        int commandCount = bytes.length;
        for (int commandIndex = 0; commandIndex < commandCount; ++commandIndex) {
            byte command = bytes[commandIndex];
            builder2.append(String.format("%02X", command));
        }
        // bg is always printed as 0 and textOpacity as false, and rotation always shows
        // DesignState.TOP_LR, because none of them are fields.
        return "LayoutParameters{id=" + this.id + ", x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ", fg=" + this.fg + ", bg=0, font=" + this.font + ", textValid=" + this.textValid + ", textX=" + this.textX + ", textY=" + this.textY + ", rotation=" + DesignState.TOP_LR + ", textOpacity=false, subCommands=" + builder2.toString() + '}';
    }
}
