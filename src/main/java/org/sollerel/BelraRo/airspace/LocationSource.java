/*
 * Read and write access to one planar position held by the implementer.
 */
package org.sollerel.BelraRo.airspace;

import geodesy.PlanarPoint;

public interface LocationSource {
    PlanarPoint getLocation();
    void setLocation(PlanarPoint location);
}
