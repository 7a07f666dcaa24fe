package org.sollerel.BelraRo.navig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

/**
 * The waypoints that tasks use but no waypoint file holds (source 5: loaded with a task, from a
 * QR code or a link), per task type. The waypoint manager lists them beside the files' waypoints.
 */
public final class TaskWaypoints {
    /** The task-only waypoints of all task types, without duplicates. */
    public ArrayList entries;
    private final EnumMap<TaskType, ArrayList<Waypoint>> byType = new EnumMap<>(TaskType.class);

    public TaskWaypoints(int capacity) {
        this.entries = new ArrayList(capacity);
        for (TaskType t : TaskType.values())
            byType.put(t, new ArrayList<Waypoint>(capacity));
    }

    public synchronized void clear(TaskType type) {
        byType.get(type).clear();
        rebuild();
    }

    public synchronized void setWaypoints(Collection<Waypoint> waypoints, TaskType type) {
        ArrayList<Waypoint> list = byType.get(type);
        list.clear();
        addTaskOnly(list, waypoints);
        rebuild();
    }

    public synchronized void addWaypoints(Collection<Waypoint> waypoints, TaskType type) {
        addTaskOnly(byType.get(type), waypoints);
        rebuild();
    }

    /** The race task's waypoints become those of its turnpoints (WaypointCircle); the manager's lists follow. */
    public void setTurnpoints(WaypointManager manager, List turnpoints) {
        ArrayList<Waypoint> waypoints = new ArrayList<>();
        for (Object o : turnpoints)
            waypoints.add(o instanceof WaypointCircle ? ((WaypointCircle) o).waypoint : (Waypoint) o);
        setWaypoints(waypoints, TaskType.RaceTask);
        manager.refreshTasks();
    }

    public void storeCompetition(WaypointManager manager, List turnpoints) {
        setTurnpoints(manager, turnpoints);
    }

    public synchronized List<Waypoint> getWaypoints() {
        // A copy, so callers cannot change entries.
        return new ArrayList<Waypoint>(entries);
    }

    private static void addTaskOnly(ArrayList<Waypoint> list, Collection<Waypoint> waypoints) {
        for (Waypoint w : waypoints) {
            // Keeps only task-only waypoints (source 5). Nulls and waypoints already in the list
            // (by equals) are skipped.
            if (w != null && w.source == 5 && !list.contains(w))
                list.add(w);
        }
    }

    private void rebuild() {
        ArrayList all = new ArrayList();
        for (ArrayList<Waypoint> list : byType.values()) {
            for (Waypoint w : list) {
                // The union over all types has no duplicates and keeps the TaskType declaration
                // order of the EnumMap.
                if (!all.contains(w))
                    all.add(w);
            }
        }
        // entries is replaced by a new list, never changed in place.
        entries = all;
    }
}
