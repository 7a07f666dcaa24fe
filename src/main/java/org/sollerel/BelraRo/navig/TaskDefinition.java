/*
 * Read-only description of a task: an integer turnpoint list, the waypoint circles in gates, and
 * integer codes for start type, earth model, deadline, direction, race type, plus the gate radius
 * and whether the goal is a line.
 */
package org.sollerel.BelraRo.navig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TaskDefinition {
    public final List<Integer> turnpoints;
    public final List<WaypointCircle> gates;

    public final int sssType;
    public final int deadline;
    public final boolean goalIsLine;
    public final int direction;
    public final double gateRadius;
    public final int raceType;
    public final int earthModel;

    public TaskDefinition(List<Integer> turnpoints,
                          List<WaypointCircle> gates,
                          int sssType, int earthModel, int deadline,
                          boolean goalIsLine, int direction,
                          double gateRadius, int raceType) {
        // Both lists are copied and wrapped read-only, so later changes to the caller's lists do
        // not reach this object. A null list throws here.
        this.turnpoints = Collections.unmodifiableList(new ArrayList<>(turnpoints));
        this.gates = Collections.unmodifiableList(new ArrayList<>(gates));
        this.sssType = sssType;
        this.earthModel = earthModel;
        this.deadline = deadline;
        this.goalIsLine = goalIsLine;
        this.direction = direction;
        this.gateRadius = gateRadius;
        this.raceType = raceType;
    }

    /**
     * Reads the gates list, not turnpoints. Returns null for an empty list, otherwise the final
     * circle.
     */
    public final WaypointCircle getLastTurnpoint() {
        List<WaypointCircle> gates = this.gates;
        if (gates.isEmpty())
            return null;
        return gates.get(gates.size() - 1);
    }
}
