/*
 * Defines the contract for layouts that report their size and command list and render themselves
 * into SDK layout parameters from a directivity byte and two lookup tables.
 */
package org.sollerel.BelraRo.activelook;

import java.util.List;

import org.sollerel.BelraRo.activelook.glasslib.GaugeTable;
import org.sollerel.BelraRo.activelook.glasslib.ImageTable;
import com.activelook.activelooksdk.types.LayoutParameters;

public abstract class TextLayoutBase {
    public abstract LayoutParameters render(final byte directivity, final ImageTable fontTable, final GaugeTable imageTable);


    public abstract List getCommands();

    public abstract int getWidth();

    public abstract int getHeight();
}
