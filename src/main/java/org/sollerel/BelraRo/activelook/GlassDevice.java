/*
 * Widget classes implementing this are listed in the glass widget registry.
 */
package org.sollerel.BelraRo.activelook;

import java.util.List;

import org.sollerel.BelraRo.activelook.glasslib.Canvas2;

public interface GlassDevice {
    List getGSettings();

    void setCallback(Canvas2 canvas);

    boolean isConnected();
}
