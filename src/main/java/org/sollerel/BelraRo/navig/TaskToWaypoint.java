package org.sollerel.BelraRo.navig;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import geodesy.GeodesicResult;
import geodesy.Geodesy;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TrackService;

/**
 * The XC task: fly a list of waypoints one after the other. A waypoint is reached inside its
 * cylinder of REACHED_RADIUS metres; the task then steers to the next one. Saved, shared and
 * shown as QR code in the waypoint-task form {"T":"W","V":2,"t":[waypoint...]}.
 */
public final class TaskToWaypoint extends MenuItem2 {
    /** Radius of the cylinder around a waypoint inside which it counts as reached (metres). */
    public static final int REACHED_RADIUS = 400;
    public static final int EARTH_MODEL = 2;

    public List<Waypoint> waypoints = Collections.emptyList();
    /** Leg lengths: distances[i] from waypoints[i] to waypoints[i + 1]. */
    public List<Double> distances = Collections.emptyList();
    /** Index of the waypoint the task steers to. */
    public int index;

    @Override
    public int getIcon() {
        return R.drawable.nav_waypoint_inactive;
    }

    @Override
    public int getSelectedIcon() {
        return R.drawable.nav_waypoint_active;
    }

    @Override
    public int getPagesetEnabledIcon() {
        return R.drawable.nav_waypoint_pageset_enabled;
    }

    @Override
    public int getPagesetDisabledIcon() {
        return R.drawable.nav_waypoint_pageset_disabled;
    }

    @Override
    public int getLabelRes() {
        return R.string.navToWaypoint;
    }

    @Override
    public String getLabel(Context context) {
        Waypoint w = getCurrent();
        return w == null ? context.getString(R.string.navToWaypointNotification)
                : context.getString(R.string.navToWaypointNotificationName, w.name);
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, TaskToWaypointConfig.class);
    }

    public int getCurrentIndex() {
        return index;
    }

    public synchronized void setCurrentIndex(int index) {
        // Clamps to 0..size, so one past the last waypoint is allowed and getCurrent then returns
        // null (size 3, index 5 gives 3). Clearing target makes the next matchesWaypoint build it
        // anew.
        this.index = Math.max(0, Math.min(index, waypoints.size()));
        this.target = null;
    }

    public int getSelectedIndex() {
        return index;
    }

    /** The waypoint the task steers to, or null. */
    public synchronized Waypoint getCurrent() {
        return index >= 0 && index < waypoints.size() ? waypoints.get(index) : null;
    }

    /**
     * Makes the list the task's route. The task steers to current when given, else to the
     * waypoint it steered to before when the list still holds it, else to the first one.
     */
    public synchronized void setWaypoints(List waypoints, Waypoint current) {
        // An explicit current wins over the waypoint steered to in the old list; either is looked
        // up in the new list by equals.
        Waypoint previous = current != null ? current : getCurrent();
        ArrayList<Waypoint> list = new ArrayList<>();
        for (Object o : waypoints)
            list.add((Waypoint) o);
        this.waypoints = Collections.unmodifiableList(list);
        int i = previous == null ? -1 : list.indexOf(previous);
        // When the waypoint is not in the new list, steering restarts at the first one. For an
        // empty list index is 0 and getCurrent returns null.
        this.index = Math.max(i, 0);
        ArrayList<Double> legs = new ArrayList<>();
        // One leg less than waypoints: 3 waypoints give 2 legs, and 0 or 1 waypoints give none.
        for (int k = 0; k + 1 < list.size(); k++)
            legs.add(Geodesy.geodesic(list.get(k).coord, list.get(k + 1).coord, EARTH_MODEL).getDistance());
        this.distances = Collections.unmodifiableList(legs);
        this.target = null;
        // The waypoint manager's task waypoints follow the new route only while TrackService has a
        // fix processor.
        storeTaskWaypoints();
    }

    /** Appends the waypoints to the route. */
    public synchronized void addWaypoints(List waypoints, Waypoint current) {
        // The route list is unmodifiable, so the append works on a copy.
        ArrayList all = new ArrayList(this.waypoints);
        all.addAll(waypoints);
        setWaypoints(all, current);
    }

    private void storeTaskWaypoints() {
        if (TrackService.fixProcessor != null) {
            WaypointManager wm = TrackService.fixProcessor.navigator;
            wm.taskWaypoints.setWaypoints(waypoints, TaskType.XcTask);
            wm.refreshTasks();
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public synchronized boolean matchesWaypoint(SensorsLocation location, boolean advance) {
        boolean reached = false;
        Waypoint w = getCurrent();
        // Advances only inside the cylinder and never past the last waypoint, which stays current
        // once reached.
        if (w != null && advance && Geodesy.geodesic(location.coord, w.coord, EARTH_MODEL).getDistance() <= REACHED_RADIUS
                && index < waypoints.size() - 1) {
            index++;
            reached = true;
            w = getCurrent();
        }
        // Only an empty route gets here, and it leaves no target.
        if (w == null) {
            target = null;
            return reached;
        }
        GeodesicResult toWaypoint = Geodesy.geodesic(location.coord, w.coord, EARTH_MODEL);
        double distance = toWaypoint.getDistance();
        // Adds the legs from the current waypoint on. With index 1 and legs [5000, 3000, 2000]
        // this is distance + 3000 + 2000.
        double toGoal = distance;
        for (int k = index; k < distances.size(); k++)
            toGoal += distances.get(k);
        Waypoint goal = waypoints.get(waypoints.size() - 1);
        // Distance to the cylinder edge, never below 0. The two flags tell whether a next and a
        // previous waypoint exist.
        target = new TaskNavigation(w, REACHED_RADIUS, 0, null, distance, Math.max(0.0, distance - REACHED_RADIUS),
                toWaypoint.getBearing(), toWaypoint.getBearing(), w.coord, goal, toGoal, null, EARTH_MODEL,
                index < waypoints.size() - 1, index > 0, 0);
        return reached;
    }

    /** Next waypoint. */
    @Override
    public synchronized boolean isSelectable() {
        // At the last waypoint nothing changes and false is returned.
        if (index + 1 >= waypoints.size())
            return false;
        setCurrentIndex(index + 1);
        return true;
    }

    /** Previous waypoint. */
    @Override
    public synchronized boolean isHidden() {
        // At the first waypoint nothing changes and false is returned.
        if (index <= 0)
            return false;
        setCurrentIndex(index - 1);
        return true;
    }

    /** Whether the JSON is a waypoint task (the QR / saved form or a WPTLIST). */
    public boolean isWaypointTask(JsonElement json) {
        if (!(json instanceof JsonObject))
            return false;
        JsonObject js = (JsonObject) json;
        JsonElement taskType = js.get("taskType");
        // A WPTLIST task is accepted even without "T":"W".
        if (taskType != null && taskType.isJsonPrimitive() && "WPTLIST".equals(taskType.getAsString()))
            return true;
        JsonElement t = js.get("T");
        return t != null && t.isJsonPrimitive() && "W".equals(t.getAsString());
    }

    private synchronized JsonObject build(TaskVersion version) {
        JsonObject js = new JsonObject();
        js.addProperty("T", "W");
        // The form version stays 2 whatever TaskVersion the waypoints are written in.
        js.addProperty("V", 2);
        JsonArray arr = new JsonArray();
        for (Waypoint w : waypoints)
            arr.add(w.toJson(version));
        js.add("t", arr);
        return js;
    }

    @Override
    public synchronized JsonElement toJson() {
        JsonObject js = build(TaskVersion.TASK_VERSION_1);
        // Only the saved form keeps the index; the QR form has no "i".
        js.addProperty("i", index);
        return js;
    }

    /** The compact form of the QR code (XCTSK: + this). */
    public JsonObject saveForQr() {
        return build(TaskVersion.TASK_VERSION_QR);
    }

    @Override
    public synchronized void restoreFromJson(WaypointManager wm, JsonElement json) throws NavigationException {
        if (!isWaypointTask(json))
            throw new NavigationException("Waypoint task expected.");
        JsonObject js = (JsonObject) json;
        JsonArray arr = js.getAsJsonArray("t");
        if (arr == null)
            throw new NavigationException("Missing waypoints");
        // Loads the manager's waypoints first, because each item is parsed against that list.
        wm.load(null);
        List all = wm.waypoints;
        ArrayList<Waypoint> list = new ArrayList<>();
        for (JsonElement item : arr)
            list.add(WaypointParser.parse(all, item));
        JsonElement i = js.get("i");
        // The waypoints are set before "i" so the index is clamped to the new list's size.
        setWaypoints(list, null);
        if (i != null)
            setCurrentIndex(i.getAsInt());
    }
}
