/*
 * Layout drawn from a list of graphics commands at a fixed width and height. render builds SDK
 * LayoutParameters for the given id sized width by height, then has LayoutEncoder write the
 * commands into them using the image and gauge tables passed in, and returns the result. Equality,
 * hash and text form cover width, height and commands.
 */
package org.sollerel.BelraRo.activelook;

import com.activelook.activelooksdk.types.LayoutParameters;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.sollerel.BelraRo.activelook.glasslib.GaugeTable;
import org.sollerel.BelraRo.activelook.glasslib.ImageTable;
import org.sollerel.BelraRo.activelook.glasslib.LayoutEncoder;

public final class GraphicsLayout extends TextLayoutBase {
    public final int width;
    public final int height;
    public final List commands;

    public GraphicsLayout(int width, int height, List commands) {
        super();
        Intrinsics.checkNotNullParameter(commands, "commands");
        this.width = width;
        this.height = height;
        this.commands = commands;
    }

    @Override
    public final LayoutParameters render(byte id, ImageTable context, GaugeTable state) {
        // Width is cast to short and height to byte, so height must fit a byte: e.g. a height of
        // 300 becomes (byte)300 = 44.
        LayoutParameters layout = new LayoutParameters(id, (short)0, (byte)0, (short)this.width, (byte)this.height, (byte)0, (byte)0, false, (short)0, (byte)0);
        // The encoder's result isn't used; the commands end up in the layout object, which is then
        // returned.
        LayoutEncoder.encode(layout,
 this.commands, this.width, this.height, context, state);
        return layout;
    }

    @Override
    public final List getCommands() {
        return this.commands;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof GraphicsLayout)) {
            return false;
        } else {
            GraphicsLayout that = (GraphicsLayout)other;
            if (this.width != that.width) {
                return false;
            } else if (this.height != that.height) {
                return false;
            } else {
                return Intrinsics.areEqual(this.commands, that.commands);
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.width;
        result = result * 31 + this.height;
        // Example: width 10 and height 8 give (10*31+8)*31 = 9858, plus the commands' hash.
        return result * 31 + this.commands.hashCode();
    }

    @Override
    public String toString() {
        return "GraphicsLayout(width=" + this.width + ", height=" + this.height + ", commands=" + this.commands + ")";
    }
}
