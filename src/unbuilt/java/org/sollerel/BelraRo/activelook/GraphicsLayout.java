package org.sollerel.BelraRo.activelook;

import com.google.android.gms.internal.mlkit_vision_barcode.sc_2;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.sollerel.BelraRo.activelook.glasslib.GlassRenderContext;
import org.sollerel.BelraRo.activelook.glasslib.GlassRenderState;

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
    public final p2.m_2 render(byte id, GlassRenderContext context, GlassRenderState state) {
        p2.m_2 layout = new p2.m_2(id, (short)0, (byte)0, (short)this.width, (byte)this.height, (byte)0, (byte)0, false, (short)0, (byte)0);
        sc_2.a(layout, this.commands, this.width, this.height, context, state);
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
        return result * 31 + this.commands.hashCode();
    }

    @Override
    public String toString() {
        return "GraphicsLayout(width=" + this.width + ", height=" + this.height + ", commands=" + this.commands + ")";
    }
}
