package org.sollerel.BelraRo.airspace;

import java.util.ArrayList;
import java.util.List;

/**
 * An obstacle file of the obstacle service ("xcgeojson"): {"obstacles":[...]}.
 */
public final class ObstacleFile {
    /**
     * The list is empty rather than null when the JSON has no "obstacles" key.
     */
    public List<Obstacle> obstacles = new ArrayList<>();
}
