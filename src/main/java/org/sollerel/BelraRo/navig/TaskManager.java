/*
 * Keeps the fixed set of four navigation tasks and the one that is active, in static state shared
 * by every caller. load resets every task and then restores the active task and each task's state
 * from the saved navigation config, which is keyed by class name. It then calls afterLoad on each
 * task. save writes the same layout back, and setActive saves straight away. update passes each
 * new fix to every task, but lets only the active one advance, and only in flight.
 */
package org.sollerel.BelraRo.navig;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

public abstract class TaskManager {
    public final static TaskBackToTakeoff backToTakeoff = new TaskBackToTakeoff();
    public final static TaskToWaypoint toWaypoint;
    public final static TaskCompetition competition;

    public final static MenuItem2[] tasks;

    public static MenuItem2 active;

    /**
     * Keyed by fully qualified class name, the same string used as the JSON property name and as
     * the "_active" value.
     */
    public final static HashMap<String,MenuItem2> tasksByClass;
    static {
        TaskTriangleClosing triangleClosing = new TaskTriangleClosing();
        toWaypoint = new TaskToWaypoint();
        competition = new TaskCompetition();
        tasks = new MenuItem2[]{ backToTakeoff, triangleClosing, toWaypoint, competition };
        active = backToTakeoff;
        tasksByClass = new HashMap<>();
        for (MenuItem2 t : tasks)
            tasksByClass.put(t.getClass().getName(), t);
    }

    /**
     * Order matters: every task is reset first, then restored where saved data exists, and
     * afterLoad runs on all tasks, including those left at their reset state.
     */
    public static void load(@NonNull WaypointManager waypointManager) {
        for (MenuItem2 t : tasks)
            t.reset();
        JsonElement navCfg = (JsonElement) AppConfig.navigationConfig.get();
        if (!(navCfg instanceof JsonObject)) {
            Logger.logInfo("No navigation config found");
            active = backToTakeoff;
        }
        else {
            JsonObject js = (JsonObject) navCfg;
            JsonElement acee = js.get("_active");
            // A missing or non-primitive "_active" value, or a class name not in tasksByClass,
            // falls back to backToTakeoff.
            if ((acee == null) || !(acee instanceof JsonPrimitive))
                active = backToTakeoff;
            else {
                String tn = acee.getAsString();
                if (tasksByClass.containsKey(tn))
                    active = tasksByClass.get(tn);
                else
                    active = backToTakeoff;
            }
            for (MenuItem2 t : tasks) {
                JsonElement tee = js.get(t.getClass().getName());
                if ((tee == null) || (tee instanceof JsonNull))
                    continue;
                // A failure in one task resets only that task and logs it, so the remaining tasks
                // still load.
                try {
                    t.restoreFromJson(waypointManager, tee);
                } catch (Throwable e) {
                    t.reset();
                    Logger.logErrorWithException("Cannot load task setting for " + t.getClass().getName(), e);
                }
            }
        }
        for (MenuItem2 t : tasks)
            t.afterLoad();
    }

    /** Restores the saved tasks for the flight model's waypoint manager. */
    public static void register(@NonNull WaypointManager waypointManager) {
        load(waypointManager);
    }

    /**
     * Updates every task's navigation target with a new fix; only the active task advances over
     * its turnpoints, and only in flight. Returns whether the active task reached a turnpoint.
     */
    public static boolean update(SensorsLocation location, boolean flying) {
        boolean reached = false;
        for (MenuItem2 t : tasks) {
            boolean r = t.matchesWaypoint(location, flying && t == active);
            if (t == active)
                reached = r;
        }
        return reached;
    }

    /**
     * Tasks whose toJson returns null are left out, and the next load leaves them in their reset
     * state.
     */
    public static void save() {
        JsonObject js = new JsonObject();
        js.addProperty("_active", active.getClass().getName());
        for (MenuItem2 t : tasks) {
            JsonElement ttj = t.toJson();
            if (ttj != null)
                js.add(t.getClass().getName(), ttj);
        }
        AppConfig.navigationConfig.set(js);
    }

    /**
     * If t is not one of tasks, its saved class name is not found on the next load and
     * backToTakeoff becomes active.
     */
    public static void setActive(MenuItem2 t) {
        active = t;
        save();
    }
}
