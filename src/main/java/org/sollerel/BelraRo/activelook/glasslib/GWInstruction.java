/*
 * Common base of glass instructions; translate returns the instruction shifted by an offset.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public abstract class GWInstruction {

    public abstract GWInstruction translate(int offsetX, int offsetY);
}
