package org.sollerel.BelraRo.airspace;

import java.util.List;

public interface AirspaceElement {
    boolean isVisible();
    String getKey();
    List getPoints();
}
