/*
 * Holds a text layout of a given size, colour, font and text anchor, plus a list of drawing
 * commands, and converts it into ActiveLook SDK layout parameters. render fills a LayoutParameters
 * from the fields. It then has LayoutEncoder add the commands using the supplied font and image
 * tables.
 */
package org.sollerel.BelraRo.activelook;

import com.activelook.activelooksdk.types.LayoutParameters;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.activelook.glasslib.GaugeTable;
import org.sollerel.BelraRo.activelook.glasslib.ImageTable;
import org.sollerel.BelraRo.activelook.glasslib.LayoutEncoder;

public final class TextLayout extends TextLayoutBase {
    public final int width;
    public final int height;
    public final byte fg;
    public final int textX;
    public final int textY;
    public final byte font;
    public final List commands;

    /**
     * commands must not be null; the list is stored as given and returned by getCommands.
     */
    public TextLayout(int width, int height, byte fg, int textX, int textY, byte font, ArrayList commands)
    {
        Intrinsics.checkNotNullParameter(commands, "commands");
        this.width = width;
        this.height = height;
        this.fg = fg;
        this.textX = textX;
        this.textY = textY;
        this.font = font;
        this.commands = commands;
    }

    @Override
    public final LayoutParameters render(byte directivity, ImageTable fontTable, GaugeTable imageTable) {
        // The last two arguments measure the text position from the right and bottom edges: width
        // 100 with textX 10 gives 89. Height values are cast to byte, so anything above 127 wraps
        // to a negative value.
        final LayoutParameters params = new LayoutParameters(directivity, (short) 100, (byte) 100, (short) this.width, (byte) this.height, this.fg, this.font, true, (short) (this.width - this.textX - 1), (byte) (this.height - this.textY - 1));
        LayoutEncoder.encode(params,
 this.commands, this.width, this.height, fontTable, imageTable);
        return params;
    }

    @Override
    public final List getCommands() {
        return this.commands;
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextLayout)) {
            return false;
        }
        final TextLayout textLayout = (TextLayout)o;
        // Every field is compared, including the command list, so two layouts with the same
        // geometry but different commands are not equal.
        return this.width == textLayout.width && this.height == textLayout.height && this.fg == textLayout.fg && this.textX == textLayout.textX && this.textY == textLayout.textY && this.font == textLayout.font && Intrinsics.areEqual(this.commands, textLayout.commands);
    }

    @Override
    public final int hashCode() {
        return (((((this.width * 31 + this.height) * 31 + this.fg) * 31 + this.textX) * 31 + this.textY) * 31 + this.font) * 31 + this.commands.hashCode();
    }

    @Override
    public final String toString() {
        return "TextLayout(width=" + this.width + ", height=" + this.height + ", fg=" + this.fg + ", textX=" + this.textX + ", textY=" + this.textY + ", font=" + this.font + ", commands=" + this.commands + ")";
    }
}
