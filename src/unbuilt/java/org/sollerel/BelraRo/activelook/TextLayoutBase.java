package org.sollerel.BelraRo.activelook;

import java.util.List;

import org.sollerel.BelraRo.activelook.glasslib.FontTable;
import org.sollerel.BelraRo.activelook.glasslib.ImageTable;

public abstract class TextLayoutBase {
    public abstract p2.m_2 render(final byte directivity, final FontTable fontTable, final ImageTable imageTable);

    public abstract List getCommands();

    public abstract int getWidth();

    public abstract int getHeight();
}
