/*
 * Holds a competition task (turnpoint cylinders, start gates, deadline, goal shape and earth
 * model) and follows a pilot through it fix by fix. Each setter stores its value under the object
 * lock and ends in updateState(), which rebuilds the TaskDefinition snapshot. Turnpoint edits also
 * need recomputeTask(), which recomputes the optimal route and its distances. matchesWaypoint()
 * compares each new fix with the previous one to detect start, turnpoint, ESS and goal crossings,
 * advances currentIndex, records times in result and builds the navigation target.
 * restoreFromJson() and buildJson() read and write the CLASSIC task JSON, in a plain form or in
 * the compact QR form.
 */
package org.sollerel.BelraRo.navig;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import geodesy.GeodesicResult;
import org.sollerel.BelraRo.events.FlightEventType;
import org.sollerel.BelraRo.events.DebugFlags;
import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.util.AppUtils;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;

/**
 * Most methods are synchronized on this instance, so turnpoint edits and fix processing read and
 * change the indices and lists under one lock.
 */
public final class TaskCompetition extends MenuItem2 {
    /**
     * Computes the optimal touching points on the cylinders; recomputeTask() and matchesWaypoint()
     * refresh it.
     */
    public final TaskGeometry geometry;
    /**
     * Start and ESS times in seconds of the local day, -1 until reached, and the smallest
     * remaining distance seen; reset() reinitialises all three.
     */
    public final TaskResult result;
    /**
     * The task's WaypointCircle entries in flight order; sssIndex, essIndex and currentIndex are
     * indices into this list.
     */
    public final ArrayList turnpoints;
    /**
     * Snapshot of the task settings, replaced as a whole by updateState() after every change.
     */
    public TaskDefinition definition;
    /**
     * Start gate opening times in seconds of the local day; only the first one is tested when a
     * start crossing is detected, and only race type 3 keeps more than one.
     */
    public ArrayList timesStartOpen;
    /**
     * Goal deadline in seconds of the local day, parsed from and written as a UTC time.
     */
    public int deadline;
    /**
     * Earth model passed to every Geodesy call; buildJson writes 2 as "WGS84" and any other value
     * as "FAI_SPHERE".
     */
    public int earthModel;
    /**
     * 1 race to goal, 2 elapsed time, 3 time gates; setRaceType rejects 0.
     */
    public int raceType;
    /**
     * When true, the last turnpoint is a line that counts only through isInsideSector(), not as a
     * cylinder.
     */
    public boolean goalIsLine;
    /**
     * Index of the end of speed section, -1 when unset; reaching it stores result.timeESS.
     */
    public int essIndex;
    /**
     * Index of the start turnpoint, -1 when unset; a value of 1 or more with two or more
     * turnpoints makes turnpoint 0 a takeoff (see hasSss()).
     */
    public int sssIndex;
    /**
     * Index of the next turnpoint to reach; it equals turnpoints.size() once the goal has been
     * reached.
     */
    public int currentIndex;
    /**
     * Position of the previous fix; crossings are found by comparing it with the current fix, so
     * null (after reset) disables crossing checks for one fix.
     */
    public LonLat lastPosition;
    /**
     * Optimal point on the start gate from TaskGeometry.computeOptimalPoint; null with fewer than
     * two turnpoints.
     */
    public PlanarPoint optimalPoint;
    /**
     * Goal line direction in degrees in [0, 360), set by updateState() and read by
     * isInsideSector().
     */
    public double optimalCourse;
    /**
     * Sum of the leg values between consecutive optimal points, summed by recomputeTask().
     */
    public double totalDistance;
    /**
     * The part of totalDistance that runs from the start turnpoint to the ESS.
     */
    public double sssToEssDistance;
    /**
     * Reused by secondsOfDay() for every fix; here it is only touched inside synchronized methods.
     */
    public final Calendar calendar;
    /** The turnpoints, under the name the map widgets read */
    public final ArrayList waypoints;
    /** The index of the turnpoint to reach (currentIndex), as the turnpoint editor reads it; kept by updateState() */
    public int currentWaypoint;
    /** The turnpoint open in the turnpoint editor (-1: none) */
    public int editedWaypoint = -1;
    /** The task itself, as the turnpoint editor reads task.turnpoints */
    public final TaskCompetition task = this;
    /** The task distance from SSS to ESS (sssToEssDistance), as the percentage widget reads it */
    public double essDistance;
    /** The optimal point on the start gate (optimalPoint), drawn by the map widget */
    public PlanarPoint startGatePoint;

    static {
        new CompetitionDefaults();
    }

    /**
     * Starts with no turnpoints, race type 1 and earth model 2. waypoints is the same list object
     * as turnpoints, so changes made through either name are seen by both.
     */
    public TaskCompetition() {
        Calendar instance = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance()");
        this.geometry = new TaskGeometry();
        this.calendar = instance;
        this.timesStartOpen = new ArrayList();
        this.turnpoints = new ArrayList();
        this.waypoints = this.turnpoints;
        this.raceType = 1;
        this.earthModel = 2;
        this.result = new TaskResult();
        EmptyList emptyList = EmptyList.INSTANCE;
        // Placeholder definition with empty lists, replaced by the first updateState() call.
        this.definition = new TaskDefinition(emptyList, emptyList, 0, 0, 0, false, 1, 0.0, 2);
    }

    // Converts an "HH:MM:SSZ" UTC time of day to seconds of the local day
    public static int parseTime(String str, String location) throws NavigationException {
        // Only the exact 9-character form is accepted, e.g. "09:05:00Z"; anything else, including
        // null, fails with the location in the message.
        if (str == null || str.length() != 9 || str.charAt(2) != ':' || str.charAt(5) != ':' || str.charAt(8) != 'Z') {
            throw new NavigationException("Time expected in " + location);
        }
        try {
            String hoursText = str.substring(0, 2);
            Intrinsics.checkNotNullExpressionValue(hoursText, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            int hours = Integer.parseInt(hoursText);
            String minutesText = str.substring(3, 5);
            Intrinsics.checkNotNullExpressionValue(minutesText, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            int minutes = Integer.parseInt(minutesText);
            String secondsText = str.substring(6, 8);
            Intrinsics.checkNotNullExpressionValue(secondsText, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            int seconds = Integer.parseInt(secondsText);
            if (hours < 0 || hours >= 24) {
                throw new NavigationException("Time expected in " + location);
            }
            if (minutes < 0 || minutes >= 60) {
                throw new NavigationException("Time expected in " + location);
            }
            if (seconds < 0 || seconds >= 60) {
                throw new NavigationException("Time expected in " + location);
            }
            Calendar instance = Calendar.getInstance();
            long timeInMillis = instance.getTimeInMillis();
            // Starts from the current UTC midnight (epoch milliseconds rounded down to a whole
            // day), adds the given time and reads the local clock fields. In a zone two hours
            // ahead of UTC, "12:00:00Z" gives 14:00:00, so 50400, and "23:00:00Z" rolls over to
            // 01:00:00, so 3600.
            instance.setTimeInMillis((timeInMillis - (timeInMillis % 86400000)) + (((hours * 3600) + (minutes * 60) + seconds) * 1000L));
            // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND.
            int localHours = instance.get(11);
            int localMinutes = instance.get(12);
            int localSeconds = instance.get(13);
            return (localHours * 3600) + (localMinutes * 60) + localSeconds;
        } catch (NumberFormatException e) {
            // A non-digit field such as "1a:00:00Z" ends here with the same message.
            throw new NavigationException("Time expected in " + location);
        }
    }

    // The last decoded value, or def when there is none
    public static int lastValue(List values, int def) {
        // Assumes each element is an Integer: [3, 400] gives 400, and an empty list gives def.
        return values.isEmpty() ? def : ((Integer) values.get(values.size() - 1)).intValue();
    }

    // Seconds since local midnight of the given time
    public static int secondsOfDay(Calendar calendar, long time) {
        // Overwrites the calendar's time, so the calendar passed in must not be used concurrently.
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    /**
     * type is 0 for a plain turnpoint, 1 for takeoff, 2 for SSS and 3 for ESS, as buildJson
     * assigns them. In the QR form the radius, rounded to whole metres, is appended in encoded
     * form to the waypoint's combined coordinate string, and parseTurnpoint reads it back as the
     * last decoded value. In the plain form the waypoint object is nested under the waypoint key
     * beside an integer-truncated radius.
     */
    public static JsonObject buildTurnpointJson(WaypointCircle waypointCircle, int type, TaskVersion taskVersion) {
        String typeName;
        JsonObject json = waypointCircle.waypoint.toJson(taskVersion);
        TaskVersion qrVersion = TaskVersion.TASK_VERSION_QR;
        double radius = waypointCircle.radius;
        if (taskVersion == qrVersion) {
            TaskJsonKey lonLatAltRadKey = TaskJsonKeys.lonLatAltRadKey;
            ArrayList values = new ArrayList();
            // Math.round turns 399.6 into 400 here, whereas the plain form's (int) cast gives 399.
            int[] radiusValues = {(int) Math.round(radius)};
            values.add(radiusValues);
            StringBuilder builder = new StringBuilder(TaskJsonKeys.findString(json, lonLatAltRadKey));
            builder.append(PlacesPaymentsDb.encodeWinch(values));
            TaskJsonKeys.putString(json, taskVersion, lonLatAltRadKey, builder.toString());
        } else {
            JsonObject wrapper = new JsonObject();
            TaskJsonKeys.putNumber(wrapper, taskVersion, TaskJsonKeys.radiusKey, (int) radius);
            TaskJsonKeys.putValue(wrapper, taskVersion, TaskJsonKeys.waypointKey, json);
            json = wrapper;
        }
        // Plain turnpoints (type 0) get no gate key.
        if (type != 0) {
            TaskJsonKey gateTypeKey = TaskJsonKeys.gateTypeKey;
            if (taskVersion == qrVersion) {
                if (type == 0) {
                    throw null;
                }
                // In the QR form a takeoff (type 1) writes no gate key, an SSS writes 2 and an ESS
                // writes 3.
                int typeOrdinal = type - 1;
                if (typeOrdinal != 0) {
                    if (typeOrdinal != 1) {
                        TaskJsonKeys.putNumber(json, taskVersion, gateTypeKey, 3);
                    } else {
                        TaskJsonKeys.putNumber(json, taskVersion, gateTypeKey, 2);
                    }
                }
            } else {
                if (type == 0) {
                    throw null;
                }
                int typeOrdinal = type - 1;
                // The plain form writes the type as a name, which parseTurnpoint maps back to 1, 2
                // or 3.
                if (typeOrdinal == 0) {
                    typeName = "TAKEOFF";
                } else if (typeOrdinal == 1) {
                    typeName = "SSS";
                } else {
                    typeName = "ESS";
                }
                TaskJsonKeys.putString(json, taskVersion, gateTypeKey, typeName);
            }
        }
        return json;
    }

    /**
     * Inverse of parseTime: the seconds are set as today's local clock time, and the epoch seconds
     * modulo one day give the UTC time of day. In a zone two hours ahead of UTC, 50400 (14:00
     * local) gives "12:00:00Z".
     */
    public static String formatTime(int seconds) {
        Calendar instance = Calendar.getInstance();
        instance.set(11, seconds / 3600);
        instance.set(12, (seconds / 60) % 60);
        instance.set(13, seconds % 60);
        long epochSeconds = instance.getTimeInMillis() / 1000;
        int daySeconds = (int) (epochSeconds % 86400);
        // Locale.ENGLISH keeps ASCII digits whatever the device locale is.
        String format = String.format(Locale.ENGLISH, "%02d:%02d:%02dZ", Arrays.copyOf(new Object[]{Integer.valueOf(daySeconds / 3600), Integer.valueOf((daySeconds / 60) % 60), Integer.valueOf(daySeconds % 60)}, 3));
        Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
        return format;
    }

    /**
     * Throws for 0. Only race type 3 keeps several start gates: switching to 1 or 2 with gates
     * [43200, 45000] leaves [43200].
     */
    public final synchronized void setRaceType(int raceType) {
        if (raceType == 0) throw new NullPointerException("type");
        this.raceType = raceType;
        if (raceType != 3 && this.timesStartOpen.size() > 1) {
            Object firstGate = this.timesStartOpen.get(0);
            Intrinsics.checkNotNullExpressionValue(firstGate, "timesStartOpen[0]");
            int intValue = ((Number) firstGate).intValue();
            this.timesStartOpen.clear();
            this.timesStartOpen.add(Integer.valueOf(intValue));
        }
        updateState();
    }

    /** The task editor's name for setRaceType: 1 race to goal, 2 elapsed time, 3 time gates. */
    public final void setStartType(int startType) {
        setRaceType(startType);
    }

    /** The task editor's name for setGoalIsLine. */
    public final void setGoalLine(boolean goalIsLine) {
        setGoalIsLine(goalIsLine);
    }

    /** The start times or the deadline were edited: rebuild the task definition. */
    public final void taskChanged() {
        updateState();
    }

    /** Recomputes the optimal route and the task definition after the turnpoints were edited. */

    public final synchronized void recalculate() {
        recomputeTask();
        updateState();
    }

    /** The turnpoint list was changed in place (moved, removed, replaced): recompute the task. */
    public final synchronized void notifyChanged() {
        recalculate();
    }

    /** Progress through the task: 0 not started, 1 started (start crossed), 2 end of speed section reached. */
    public final synchronized int getState() {
        // Result times are -1 until reached, so any value of 0 or more counts as reached.
        if (this.result.timeESS >= 0) {
            return 2;
        }
        // Without a start time, moving past the first navigated turnpoint also counts as started.
        // That turnpoint is index 1 when turnpoint 0 is a takeoff, else 0, so with a takeoff and
        // currentIndex 2 the state is 1.
        if (this.result.timeSSS >= 0 || (this.turnpoints.size() > 0 && this.currentIndex > (hasSss() ? 1 : 0))) {
            return 1;
        }
        return 0;
    }

    /** Every turnpoint of the task has been reached (in goal). */
    public final synchronized boolean isComplete() {
        // currentIndex reaches turnpoints.size() only after the last turnpoint has been crossed;
        // an empty task is never complete.
        return this.turnpoints.size() > 0 && this.currentIndex >= this.turnpoints.size();
    }

    /** The first turnpoint is the takeoff, which is not navigated to (the start is a later turnpoint). */
    public final boolean skipsFirstTurnpoint() {
        return hasSss();
    }

    public final synchronized void setTimeGate(int index, int time) {

        // ArrayList.set needs the index to exist already, so this edits a gate but cannot add one.
        this.timesStartOpen.set(index, Integer.valueOf(time));
        updateState();
    }

    public final synchronized void setGoalIsLine(boolean goalIsLine) {
        this.goalIsLine = goalIsLine;
        updateState();
    }

    public final synchronized void setEarthModel(int earthModel) {
        // 0 is rejected with a NullPointerException naming "model".
        if (earthModel == 0) throw new NullPointerException("model");
        this.earthModel = earthModel;
        updateState();
    }

    /**
     * Clamps the index. At or below 0 it becomes 1 when turnpoint 0 is a takeoff, else 0. Above
     * turnpoints.size() it wraps back to that first navigated index. turnpoints.size() itself is
     * kept and means complete. With five turnpoints and a takeoff, 0 gives 1, 6 gives 1 and 5
     * stays 5.
     */
    public final synchronized void setCurrentIndex(int index) {
        if (index > 0 || !hasSss() || this.turnpoints.size() < 2) {
            if (index > 0) {
                if (index > this.turnpoints.size() && hasSss() && this.turnpoints.size() >= 2) {
                    index = 1;
                } else if (index > this.turnpoints.size()) {
                    index = 0;
                }
            } else {
                index = 0;
            }
        } else {
            index = 1;
        }
        this.currentIndex = index;
        updateState();
    }

    /** A new task: as reset() */
    public final synchronized void clear() {
        reset();
    }

    /** Sets (or appends) turnpoint index with this waypoint and cylinder radius (m), as addTurnpoint */
    public final synchronized void setTurnpoint(int index, Waypoint waypoint, int radius) {
        addTurnpoint(index, waypoint, radius);
    }

    /**
     * Editor alias that goes through the clamping of setCurrentIndex.
     */
    public final synchronized void setCurrentWaypoint(int index) {
        setCurrentIndex(index);
    }

    /**
     * Only records the editor selection; it does not touch the task or call updateState().
     */
    public final synchronized void setEditedWaypoint(int index) {
        this.editedWaypoint = index;
    }

    /** The turnpoint list was changed in place: as notifyChanged() */
    public final synchronized void changed() {
        notifyChanged();
    }

    public final synchronized void setSssIndex(int sssIndex) {
        // Callers keep this within the list or at -1, which marks no start.
        this.sssIndex = sssIndex;
        updateState();
    }

    public final synchronized void setEssIndex(int essIndex) {
        // -1 marks no ESS; addTurnpoint sets this to the index of the appended last turnpoint.
        this.essIndex = essIndex;
        updateState();
    }

    /**
     * Also registers the waypoint with the navigator's task waypoints as a race task and refreshes
     * them, whether the slot is new or replaced. An index outside the list appends: the new last
     * turnpoint becomes the ESS, a missing start defaults to index 0, and if a takeoff now exists
     * the pilot moves on to index 1. Returns the index actually used, e.g. 0 when appending to an
     * empty task.
     */
    public final synchronized int addTurnpoint(int index, Waypoint waypoint, double radius) {
        WaypointCircle waypointCircle = new WaypointCircle(waypoint, radius, this.earthModel);
        // Needs TrackService.fixProcessor to be set; the getClass() call fails at this point when
        // taskWaypoints is null.
        TaskWaypoints taskWaypoints = TrackService.fixProcessor.navigator.taskWaypoints;
        taskWaypoints.getClass();
        taskWaypoints.addWaypoints((Collection) Collections.singletonList(waypoint), TaskType.RaceTask);
        TrackService.fixProcessor.navigator.refreshTasks();
        if (index < 0 || index >= this.turnpoints.size()) {
            this.turnpoints.add(waypointCircle);
            setEssIndex(this.turnpoints.size() - 1);
            // currentIndex is set directly here, without setCurrentIndex's clamping.
            if (this.currentIndex <= 0 && hasSss() && this.turnpoints.size() >= 2) {
                this.currentIndex = 1;
            }
            if (this.sssIndex < 0) {
                setSssIndex(0);
            }
            index = this.turnpoints.size() - 1;
        } else {
            this.turnpoints.set(index, waypointCircle);
        }
        updateState();
        return index;
    }

    @Override
    public final int getLabelRes() {
        return R.string.navCompetition;
    }

    @Override
    public final int getPagesetEnabledIcon() {
        return R.drawable.nav_competition_pageset_enabled;
    }

    @Override
    public final int getPagesetDisabledIcon() {
        return R.drawable.nav_competition_pageset_disabled;
    }

    @Override
    public final int getSelectedIcon() {
        return R.drawable.nav_competition_active;
    }

    @Override
    public final int getIcon() {
        return R.drawable.nav_competition_inactive;
    }

    /**
     * Resets to defaults: one gate at 43200 s (12:00:00 local), a deadline at 82800 s (23:00:00
     * local), race type 1, earth model 2 and a cylinder goal. It then empties the turnpoints and
     * clears progress.
     */
    @Override
    public final synchronized void onSelected() {
        this.timesStartOpen.clear();
        this.timesStartOpen.add(43200);
        this.deadline = 82800;
        this.raceType = 1;
        setEarthModel(2);
        setGoalIsLine(false);
        reloadWaypoints();
        reset();
    }

    /**
     * Opens the TaskCompetitionConfig screen.
     */
    @Override
    public final synchronized Intent createIntent(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        return new Intent(context, TaskCompetitionConfig.class);
    }

    @Override
    public final String getLabel(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(R.string.navCompetitionNotification);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri\u2026vCompetitionNotification)");
        return string;
    }

    /**
     * Rebuilds the whole task from a CLASSIC task object of version 1 or 2. It throws
     * NavigationException for a missing or wrong type, version, turnpoint list or time gates. A
     * bad turnpoint type surfaces as Gson's unchecked JsonParseException.
     */
    @Override
    public final synchronized void restoreFromJson(WaypointManager waypointManager, JsonElement element) throws NavigationException {
        // Loads the waypoint manager first; its waypoint list is then handed to WaypointParser for
        // each turnpoint.
        waypointManager.load(null);
        List allWaypoints = waypointManager.waypoints;
        if (!(element instanceof JsonObject)) {
            throw new NavigationException("Object expected.");
        }
        JsonElement taskType = ((JsonObject) element).get("taskType");
        if (taskType == null) {
            throw new NavigationException("Missing task type");
        }
        if (!Intrinsics.areEqual("CLASSIC", taskType.getAsString())) {
            throw new NavigationException("Invalid task type");
        }
        JsonElement versionElement = ((JsonObject) element).get("version");
        if (versionElement == null) {
            throw new NavigationException("Missing task version");
        }
        int version = versionElement.getAsInt();
        if (version != 1 && version != 2) {
            throw new NavigationException("Invalid task version");
        }
        // Set before the turnpoints are parsed, because parseTurnpoint builds each circle with the
        // current earth model.
        setEarthModel(TaskJsonKeys.parseEarthModel((JsonObject) element));
        JsonArray turnpointsArray = TaskJsonKeys.findJsonArray((JsonObject) element, TaskJsonKeys.turnpointsKey);
        JsonObject sss = TaskJsonKeys.findJsonObject((JsonObject) element, TaskJsonKeys.sssKey);
        JsonObject goal = TaskJsonKeys.findJsonObject((JsonObject) element, TaskJsonKeys.goalKey);
        if (turnpointsArray == null) {
            throw new NavigationException("no turnpoints defined");
        }
        // A missing sss or goal object takes the version's defaults; a present one only gets its
        // absent keys filled in.
        if (sss == null) {
            sss = CompetitionDefaults.defaultSss(version);
        } else {
            AppUtils.mergeMissing(sss, CompetitionDefaults.defaultSss(version));
        }
        if (goal == null) {
            goal = CompetitionDefaults.defaultGoal(version);
        } else {
            AppUtils.mergeMissing(goal, CompetitionDefaults.defaultGoal(version));
        }
        this.raceType = TaskJsonKeys.parseRaceType(sss);
        JsonArray timeGates = TaskJsonKeys.findJsonArray(sss, TaskJsonKeys.timeGatesKey);
        if (timeGates == null) {
            throw new NavigationException("sss.timeGates not found!");
        }
        int size = timeGates.size();
        if (size == 0) {
            throw new NavigationException("sss.timeGates is empty!");
        }
        // More than one gate always means race type 3, whatever type the sss block named.
        if (size > 1) {
            this.raceType = 3;
        }
        this.timesStartOpen = new ArrayList();
        int index = 0;
        while (index < size) {
            int time = parseTime(timeGates.get(index).getAsString(), "sss.timeGates[" + index + "]");
            if (time < 0) {
                time = 0;
            }
            // Gates are clamped to 0..86340 s; parseTime yields at most 86399, so 86399 (23:59:59)
            // becomes 86340 (23:59:00).
            if (time > 86340) {
                time = 86340;
            }
            this.timesStartOpen.add(Integer.valueOf(time));
            index++;
        }
        // Also runs updateState(), so the definition picks up the new gate list.
        setGoalIsLine(TaskJsonKeys.parseGoalIsLine(goal));
        this.deadline = parseTime(TaskJsonKeys.findString(goal, TaskJsonKeys.deadlineKey), "goal.deadline");
        int turnpointCount = turnpointsArray.size();
        this.turnpoints.clear();
        // Both indices start at -1, so only the SSS and ESS markers found by parseTurnpoint set
        // them.
        setEssIndex(-1);
        setSssIndex(this.essIndex);
        for (int turnpointIndex = 0; turnpointIndex < turnpointCount; turnpointIndex++) {
            Intrinsics.checkNotNullExpressionValue(allWaypoints, "allWaypoints");
            JsonElement turnpointElement = turnpointsArray.get(turnpointIndex);
            Intrinsics.checkNotNullExpressionValue(turnpointElement, "arrTurnpoints[i]");
            WaypointCircle turnpoint = parseTurnpoint(allWaypoints, turnpointElement, turnpointIndex);
            this.turnpoints.add(turnpoint);
        }
        // Hands the parsed turnpoints to the navigator's task waypoints.
        waypointManager.taskWaypoints.setTurnpoints(waypointManager, this.turnpoints);
        // Without markers, the first turnpoint is the start and the last is the ESS. An ESS that
        // is not after the start is also moved to the last turnpoint: sss 2 and ess 1 with 5
        // turnpoints gives ess 4.
        if (this.sssIndex < 0) {
            setSssIndex(0);
        }
        if (this.essIndex <= this.sssIndex) {
            setEssIndex(this.turnpoints.size() - 1);
        }
        recomputeTask();
        updateState();
    }

    @Override
    public final synchronized void reset() {
        // No navigation target until the next fix.
        this.target = null;
        // Skips a takeoff at index 0.
        this.currentIndex = hasSss() ? 1 : 0;
        // Null, so the next fix only sets a reference position and no crossing is tested.
        this.lastPosition = null;
        recomputeTask();
        TaskResult taskResult = this.result;
        taskResult.timeSSS = -1;
        taskResult.timeESS = -1;
        // A large start value, so the first computed remaining distance becomes the minimum.
        taskResult.minDistanceToGoal = 10000000.0d;
        updateState();
    }

    /**
     * Always writes the version 1 plain form.
     */
    @Override
    public final synchronized JsonElement toJson() {
        return buildJson(TaskVersion.TASK_VERSION_1);
    }

    /**
     * Called for each fix; with checkCrossing false it only updates the target. Returns true when
     * this fix crossed the start or at least one turnpoint. Once the task is complete, or on any
     * exception (which is logged), the target is cleared, false is returned and lastPosition is
     * left as it was.
     */
    @Override
    public final synchronized boolean matchesWaypoint(SensorsLocation sensorsLocation, boolean checkCrossing) {
        try {
            if (this.currentIndex < this.turnpoints.size()) {
                LonLat previousPosition = this.lastPosition;
                boolean advanced;
                if (checkCrossing && previousPosition != null) {
                    boolean repeat = true;
                    boolean checkStart = true;
                    advanced = false;
                    // Advance over every turnpoint crossed between the previous and the current fix
                    while (repeat && this.currentIndex < this.turnpoints.size()) {
                        int index = this.currentIndex;
                        // A takeoff is never navigated to; the pilot moves straight on to index 1.
                        if (index == 0 && hasSss()) {
                            this.currentIndex = 1;
                            repeat = true;
                            continue;
                        }
                        // The start is tested once per fix, while the pilot is at the start or at
                        // the turnpoint right after it, so a later crossing of the start restarts
                        // the task.
                        if (checkStart) {
                            int startIndex = this.sssIndex;
                            if (index == startIndex || startIndex >= 0 && index == startIndex + 1) {
                                Object startObject = this.turnpoints.get(startIndex);
                                Intrinsics.checkNotNullExpressionValue(startObject, "turnpoints[sssIndex]");
                                WaypointCircle start = (WaypointCircle) startObject;
                                Waypoint startWaypoint = start.waypoint;
                                double distance = sensorsLocation.coord.distanceTo(startWaypoint.coord, this.earthModel);
                                // A crossing before the first gate opens is ignored; later gates
                                // are not compared here.
                                int time = secondsOfDay(this.calendar, sensorsLocation.time);
                                Object firstGate = this.timesStartOpen.get(0);
                                Intrinsics.checkNotNullExpressionValue(firstGate, "timesStartOpen[0]");
                                if (time >= ((Number) firstGate).intValue()) {
                                    double previousDistance = previousPosition.distanceTo(startWaypoint.coord, this.earthModel);
                                    double radius = start.radius;
                                    // Entering or leaving the cylinder between the two fixes both
                                    // count: with radius 400, a previous distance of 450 m and a
                                    // current one of 380 m is a crossing.
                                    if (previousDistance > radius && distance <= radius || previousDistance < radius && distance >= radius) {
                                        // TASK_START fires for the first start and, in non-race
                                        // types, for restarts; a race restart from sssIndex+1
                                        // updates timeSSS without the event.
                                        if (this.currentIndex == this.sssIndex || this.raceType != 1) {
                                            DebugFlags.fire(FlightEventType.TASK_START, false);
                                        }
                                        this.result.timeSSS = time;
                                        // After a start, the next target is the turnpoint after
                                        // the start, even if the pilot had already passed it.
                                        this.currentIndex = this.sssIndex + 1;
                                        advanced = true;
                                    }
                                }
                                // With checkStart false, the loop re-examines the current index
                                // once as an ordinary turnpoint, without the start test.
                                repeat = true;
                                checkStart = false;
                                continue;
                            }
                        }
                        // Skipped while still at the start index, which is only left through a
                        // start crossing.
                        if (index != this.sssIndex) {
                            Object turnpointObject = this.turnpoints.get(index);
                            Intrinsics.checkNotNullExpressionValue(turnpointObject, "turnpoints[tpIdx]");
                            WaypointCircle turnpoint = (WaypointCircle) turnpointObject;
                            Waypoint waypoint = turnpoint.waypoint;
                            double distance = sensorsLocation.coord.distanceTo(waypoint.coord, this.earthModel);
                            double previousDistance = previousPosition.distanceTo(waypoint.coord, this.earthModel);
                            double radius = turnpoint.radius;
                            boolean crossedCylinder = previousDistance > radius && distance <= radius || previousDistance < radius && distance >= radius;
                            // A goal line never counts as a cylinder crossing; only isInsideSector
                            // decides it.
                            boolean isGoalLine = index == this.turnpoints.size() - 1 && this.goalIsLine;
                            boolean crossedLine = isGoalLine && isInsideSector(turnpoint, sensorsLocation.coord, distance);
                            if (!isGoalLine && crossedCylinder || crossedLine) {
                                // The last turnpoint also sets timeESS when it is the ESS; an ESS
                                // earlier in the list fires its own event.
                                if (index == this.turnpoints.size() - 1) {
                                    DebugFlags.fire(FlightEventType.GOAL_REACHED, false);
                                    if (index == this.essIndex) {
                                        this.result.timeESS = secondsOfDay(this.calendar, sensorsLocation.time);
                                    }
                                } else if (index == this.essIndex) {
                                    DebugFlags.fire(FlightEventType.ESS_REACHED, false);
                                    this.result.timeESS = secondsOfDay(this.calendar, sensorsLocation.time);
                                } else {
                                    DebugFlags.fire(FlightEventType.TURNPOINT_REACHED, false);
                                }
                                this.currentIndex++;
                                // Loops again, so several turnpoints crossed by one fix are all
                                // counted.
                                repeat = true;
                                advanced = true;
                                continue;
                            }
                        }
                        repeat = false;
                    }
                } else {
                    advanced = false;
                }
                // Stored even when no crossing was checked, so the next fix has a previous
                // position.
                LonLat position = sensorsLocation.coord;
                this.lastPosition = position;
                // Refreshes each circle's currentPoint for the current position before the values
                // are summed below.
                this.geometry.updateTurnpoints(this.turnpoints, this.goalIsLine, this.currentIndex, position, this.earthModel, this.essIndex);
                if (this.currentIndex < this.turnpoints.size()) {
                    Object nextObject = this.turnpoints.get(this.currentIndex);
                    Intrinsics.checkNotNullExpressionValue(nextObject, "turnpoints[nextTurnpointIndex]");
                    WaypointCircle next = (WaypointCircle) nextObject;
                    // Radius 0 for a goal line, which has no cylinder.
                    int radius = (this.currentIndex == this.turnpoints.size() - 1 && this.goalIsLine) ? 0 : (int) next.radius;
                    // The remaining values are summed with Geodesy.bearing as the leg measure:
                    // first from the position to the next turnpoint's currentPoint, then along
                    // each later leg.
                    double distanceToGoal = Geodesy.bearing(sensorsLocation.coord, next.currentPoint, this.earthModel);
                    int index = this.currentIndex;
                    double distanceToEss;
                    // distanceToEss counts only legs ending at or before the ESS. With four
                    // turnpoints, currentIndex 1 and essIndex 2 it is pos→1 plus 1→2, while
                    // distanceToGoal also adds 2→3. Past the ESS it stays 0.
                    if (index > this.essIndex) {
                        distanceToEss = 0.0d;
                    } else {
                        distanceToEss = distanceToGoal;
                    }
                    int lastIndex = this.turnpoints.size() - 1;
                    for (; index < lastIndex; index++) {
                        double leg = Geodesy.bearing(((WaypointCircle) this.turnpoints.get(index)).currentPoint, ((WaypointCircle) this.turnpoints.get(index + 1)).currentPoint, this.earthModel);
                        distanceToGoal += leg;
                        if (index < this.essIndex) {
                            distanceToEss += leg;
                        }
                    }
                    // Geodesics to both the cylinder centre and its current point give the
                    // distance and bearing pairs passed to the target.
                    GeodesicResult toCenter = Geodesy.geodesic(sensorsLocation.coord, next.waypoint.coord, this.earthModel);
                    GeodesicResult toMinPoint = Geodesy.geodesic(sensorsLocation.coord, next.currentPoint, this.earthModel);
                    double distanceToCenter = toCenter.getDistance();
                    double distanceToMinPoint = toMinPoint.getDistance();
                    Waypoint goal = this.turnpoints.size() >= 1 ? ((WaypointCircle) this.turnpoints.get(this.turnpoints.size() - 1)).waypoint : null;
                    Waypoint waypoint = next.waypoint;
                    Intrinsics.checkNotNullExpressionValue(waypoint, "tp.waypoint");
                    double bearingToMinPoint = toMinPoint.getBearing();
                    double bearingToCenter = toCenter.getBearing();
                    LonLat minCoord = next.currentPoint;
                    Intrinsics.checkNotNullExpressionValue(minCoord, "tp.minCoord");
                    Double distanceToGoalValue = Double.valueOf(distanceToGoal);
                    Double distanceToEssValue = Double.valueOf(distanceToEss);
                    int model = this.earthModel;
                    // hasNext is true when the next turnpoint is not the last one. hasPrevious is
                    // true when going back stays on a navigable turnpoint: past index 1 with a
                    // takeoff, any index without one.
                    boolean hasNext = this.currentIndex < this.turnpoints.size() - 1;
                    boolean hasPrevious = (this.currentIndex > 1 && hasSss()) || (this.currentIndex >= 0 && !hasSss());
                    this.target = new TaskNavigation(waypoint, radius, 0, null, distanceToCenter, distanceToMinPoint, bearingToMinPoint, bearingToCenter, minCoord, goal, distanceToGoalValue, distanceToEssValue, model, hasNext, hasPrevious, 12);
                    TaskResult taskResult = this.result;
                    // Keeps the smallest remaining value seen since reset().
                    if (taskResult.minDistanceToGoal > distanceToGoal) {
                        taskResult.minDistanceToGoal = distanceToGoal;
                    }
                } else {
                    this.target = null;
                }
                // Mirrors currentIndex for the turnpoint editor.
                this.currentWaypoint = this.currentIndex;
                return advanced;
            }
        } catch (Exception e) {
            Logger.logErrorWithException("taskcompetition", e);
        }
        this.target = null;
        return false;
    }

    /**
     * Moves to the next turnpoint when one remains, up to the complete index turnpoints.size(),
     * and returns whether it moved.
     */
    @Override
    public final boolean isSelectable() {
        int index = this.currentIndex + 1;
        if (index > this.turnpoints.size()) {
            return false;
        }
        setCurrentIndex(index);
        return true;
    }

    /**
     * Moves back one turnpoint when that does not go before the first navigated one, and returns
     * whether it moved. It reaches index 0 only when there is no takeoff, otherwise it stops at 1.
     */
    @Override
    public final boolean isHidden() {
        int index = this.currentIndex - 1;
        if (index < 1 && (index != 0 || hasSss())) {
            return false;
        }
        setCurrentIndex(index);
        return true;
    }

    /**
     * Empties the task and passes the empty list to the navigator's task waypoints when a fix
     * processor exists. It then marks the start and the ESS as unset (-1).
     */
    public final synchronized void reloadWaypoints() {
        this.turnpoints.clear();
        FixProcessor fixProcessor = TrackService.fixProcessor;
        if (fixProcessor != null) {
            WaypointManager waypointManager = fixProcessor.navigator;
            waypointManager.taskWaypoints.setTurnpoints(waypointManager, this.turnpoints);
        }
        setSssIndex(-1);
        setEssIndex(-1);
        updateState();
    }

    /**
     * Takes spherical bearings from the previous and current positions to the goal centre,
     * subtracts optimalCourse and reduces each to a fraction of a turn in [0, 1). The current
     * position counts when its fraction is within [0.25, 0.75], i.e. 90 to 270 degrees off
     * optimalCourse, and it is no farther than the radius. With optimalCourse 90, a bearing of 270
     * gives 0.5, which counts, and a bearing of 90 gives 0, which does not. Needs lastPosition to
     * be set.
     */
    public final synchronized boolean isInsideSector(WaypointCircle waypointCircle, LonLat position, double distance) {
        LonLat previous = this.lastPosition;
        Intrinsics.checkNotNull(previous);
        // Bearings to the goal relative to the goal line direction, as fractions of a full turn
        double previousTurns = (Geodesy.sphericalBearingBetween(previous, waypointCircle.waypoint.coord) - this.optimalCourse) / 360.0d;
        double currentTurns = (Geodesy.sphericalBearingBetween(position, waypointCircle.waypoint.coord) - this.optimalCourse) / 360.0d;
        // floor keeps negative values in range: -0.25 becomes 0.75.
        double previousFraction = previousTurns - Math.floor(previousTurns);
        double currentFraction = currentTurns - Math.floor(currentTurns);
        boolean wasOutside = !(0.25d <= previousFraction && previousFraction <= 0.75d);
        boolean isInside = 0.25d <= currentFraction && currentFraction <= 0.75d;
        if (isInside && distance <= waypointCircle.radius) {
            return true;
        }
        return wasOutside && isInside && distance <= waypointCircle.radius;
    }

    /**
     * True when turnpoint 0 comes before the start, i.e. is a takeoff; this needs two or more
     * turnpoints and an sssIndex of 1 or more.
     */
    public final synchronized boolean hasSss() {
        if (this.turnpoints.size() >= 2 && this.sssIndex >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Reads one turnpoint in either form buildTurnpointJson writes. One form is a compact object
     * holding the lonLatAltRad string, whose last encoded value is the radius; the other nests the
     * waypoint beside a radius. A missing waypoint gives NavigationException naming the index; a
     * missing radius key or an unknown type name or number gives JsonParseException. An SSS marker
     * sets sssIndex to this index, and an ESS marker sets essIndex.
     */
    public final WaypointCircle parseTurnpoint(List list, JsonElement element, int index) throws NavigationException {
        int model = this.earthModel;
        WaypointCircle waypointCircle = null;
        if (element instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) element;
            String lonLatAltRad = TaskJsonKeys.findString(jsonObject, TaskJsonKeys.lonLatAltRadKey);
            Waypoint waypoint = null;
            double radius = 0.0d;
            if (lonLatAltRad == null) {
                // The first of the key's names found in the object wins, in the EnumMap's key
                // order.
                Iterator waypointKeys = ((EnumMap) TaskJsonKeys.waypointKey.keys).values().iterator();
                JsonElement waypointElement = null;
                while (waypointKeys.hasNext()) {
                    String key = (String) waypointKeys.next();
                    if (jsonObject.has(key)) {
                        waypointElement = jsonObject.get(key);
                        break;
                    }
                }
                if (waypointElement != null) {
                    waypoint = WaypointParser.parse(list, waypointElement);
                    TaskJsonKey radiusKey = TaskJsonKeys.radiusKey;
                    Iterator radiusKeys = ((EnumMap) radiusKey.keys).values().iterator();
                    String radiusName;
                    do {
                        if (!radiusKeys.hasNext()) {
                            throw new JsonParseException("Key not found: " + ((EnumMap) radiusKey.keys).toString());
                        }
                        radiusName = (String) radiusKeys.next();
                    } while (!jsonObject.has(radiusName));
                    radius = jsonObject.get(radiusName).getAsDouble();
                }
            } else {
                waypoint = WaypointParser.parse(list, jsonObject);
                // The radius is -1 when the string carries no encoded values.
                radius = lastValue(PlacesPaymentsDb.decodeWinch(lonLatAltRad), -1);
            }
            if (waypoint != null) {
                waypointCircle = new WaypointCircle(waypoint, radius, model);
            }
        }
        // Type 1 (takeoff) unless the type key says otherwise; an absent type gives 0, a plain
        // turnpoint.
        int type = 1;
        if (waypointCircle == null) {
            throw new NavigationException(String.format("Cannot load turnpoint: turnpoints[%d]", Integer.valueOf(index)));
        }
        JsonObject turnpointObject = element.getAsJsonObject();
        TaskJsonKey typeKey = TaskJsonKeys.taskTypeKey;
        String typeName = TaskJsonKeys.findString(turnpointObject, typeKey);
        if (typeName != null) {
            switch (typeName) {
                case "TAKEOFF":
                    break;
                case "ESS":
                    type = 3;
                    break;
                case "SSS":
                    type = 2;
                    break;
                default:
                    throw new JsonParseException("Unkown goal type: ".concat(typeName));
            }
        } else {
            // The QR form stores the type as a number: 1 takeoff, 2 SSS, 3 ESS.
            Integer typeNumber = TaskJsonKeys.findInteger(turnpointObject, typeKey);
            if (typeNumber == null) {
                type = 0;
            } else {
                int intValue = typeNumber.intValue();
                if (intValue != 1) {
                    if (intValue == 2) {
                        type = 2;
                    } else if (intValue == 3) {
                        type = 3;
                    } else {
                        throw new JsonParseException("Unknown goal type: " + typeNumber.toString());
                    }
                }
            }
        }
        // A later SSS or ESS marker overrides an earlier one.
        if (type != 0) {
            if (type == 2) {
                setSssIndex(index);
            } else if (type == 3) {
                setEssIndex(index);
            }
        }
        return waypointCircle;
    }

    /**
     * Resets the totals. With two or more turnpoints, it lets the geometry recompute each circle's
     * optimal point, then sums the legs between consecutive optimal points. Legs ending at an
     * index in (sssIndex, essIndex] also go into sssToEssDistance: with sssIndex 1 and essIndex 3,
     * those are 1→2 and 2→3. Errors are logged and leave the totals as far as they were summed.
     */
    public final synchronized void recomputeTask() {
        try {
            this.totalDistance = 0.0d;
            this.sssToEssDistance = 0.0d;
            this.optimalPoint = null;
            if (this.turnpoints.size() > 1) {
                this.geometry.recalculate(this.turnpoints, hasSss(), this.goalIsLine, this.earthModel);
                this.optimalPoint = TaskGeometry.computeOptimalPoint(this.turnpoints, hasSss(), this.goalIsLine, this.earthModel, this.sssIndex);
                int size = this.turnpoints.size();
                for (int index = 0; index < size; index++) {
                    if (index > 0) {
                        double leg = Geodesy.bearing(((WaypointCircle) this.turnpoints.get(index - 1)).optimalPoint, ((WaypointCircle) this.turnpoints.get(index)).optimalPoint, this.earthModel);
                        this.totalDistance += leg;
                        if (index > this.sssIndex && index <= this.essIndex) {
                            this.sssToEssDistance += leg;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithException("loadtask", e);
        }
        // Copied after the try, so the widget fields match the totals even when the computation
        // failed or was skipped.
        this.essDistance = this.sssToEssDistance;
        this.startGatePoint = this.optimalPoint;
    }

    /**
     * Syncs currentWaypoint, recomputes optimalCourse for a goal line and replaces definition with
     * a new snapshot of all settings; every setter ends here.
     */
    public final synchronized void updateState() {
        this.currentWaypoint = this.currentIndex;
        this.optimalCourse = 0.0d;
        if (this.goalIsLine && this.turnpoints.size() > 0) {
            ArrayList turnpointList = this.turnpoints;
            Waypoint goal = ((WaypointCircle) turnpointList.get(turnpointList.size() - 1)).waypoint;
            // Goal line direction: bearing to the goal from the last turnpoint lying away from it
            for (int index = this.turnpoints.size() - 1; index >= 0; index--) {
                Waypoint waypoint = ((WaypointCircle) this.turnpoints.get(index)).waypoint;
                // Walks back from the goal and stops at the first turnpoint whose value from the
                // goal exceeds 10; if none does, optimalCourse stays 0.
                if (Geodesy.bearing(goal.coord, waypoint.coord, this.earthModel) > 10.0d) {
                    double bearing = Geodesy.distance(waypoint.coord, goal.coord, this.earthModel);
                    this.optimalCourse = bearing;
                    // Negative results are shifted into [0, 360): -30 becomes 330.
                    if (bearing < 0.0d) {
                        this.optimalCourse = bearing + 360.0d;
                    }
                    break;
                }
            }
        }
        this.definition = new TaskDefinition(this.timesStartOpen, this.turnpoints, this.sssIndex, this.essIndex, this.deadline, this.goalIsLine, this.raceType, this.optimalCourse, this.earthModel);
    }

    /**
     * Writes the task as a CLASSIC object, version 1 for TASK_VERSION_1 and 2 otherwise. It holds
     * the turnpoints, the sss block (race type, exit direction, gate times) and the goal block
     * (shape, deadline). The QR form uses numbers and the other forms use names.
     */
    public final synchronized JsonObject buildJson(TaskVersion taskVersion) {
        JsonObject task = new JsonObject();
        JsonObject sss = new JsonObject();
        JsonObject goal = new JsonObject();
        JsonArray turnpointArray = new JsonArray();
        JsonArray timeGates = new JsonArray();
        task.addProperty("version", taskVersion == TaskVersion.TASK_VERSION_1 ? 1 : 2);
        task.addProperty("taskType", "CLASSIC");
        int size = this.turnpoints.size();
        for (int index = 0; index < size; index++) {
            // Index 0 is written as takeoff (1) only when it comes before the start; the start is
            // 2, the ESS 3 and the rest 0. If sssIndex equals essIndex, that turnpoint is written
            // as the start.
            int type = 3;
            if (index == 0 && index < this.sssIndex) {
                type = 1;
            } else if (index == this.sssIndex) {
                type = 2;
            } else if (index != this.essIndex) {
                type = 0;
            }
            Object turnpoint = this.turnpoints.get(index);
            Intrinsics.checkNotNullExpressionValue(turnpoint, "turnpoints[i]");
            turnpointArray.add(buildTurnpointJson((WaypointCircle) turnpoint, type, taskVersion));
        }
        TaskJsonKeys.putValue(task, taskVersion, TaskJsonKeys.turnpointsKey, turnpointArray);
        int raceType = this.raceType;
        TaskVersion qrVersion = TaskVersion.TASK_VERSION_QR;
        TaskJsonKey raceTypeKey = TaskJsonKeys.turnpointTypeKey;
        if (taskVersion == qrVersion) {
            // Race types 1 and 3 are both written as race; the gate count carries the difference,
            // and restoreFromJson turns several gates back into type 3.
            TaskJsonKeys.putNumber(sss, taskVersion, raceTypeKey, (raceType == 1 || raceType == 3) ? 1 : 2);
        } else {
            TaskJsonKeys.putString(sss, taskVersion, raceTypeKey, (raceType == 1 || raceType == 3) ? "RACE" : "ELAPSED-TIME");
        }
        TaskJsonKey directionKey = TaskJsonKeys.directionKey;
        if (taskVersion == qrVersion) {
            // The start direction is always written as exit.
            TaskJsonKeys.putNumber(sss, taskVersion, directionKey, 2);
        } else {
            TaskJsonKeys.putString(sss, taskVersion, directionKey, "EXIT");
        }
        Iterator it = this.timesStartOpen.iterator();
        while (it.hasNext()) {
            Integer time = (Integer) it.next();
            Intrinsics.checkNotNullExpressionValue(time, "time");
            // Each gate goes out as a UTC "HH:MM:SSZ" string through formatTime.
            timeGates.add(new JsonPrimitive(formatTime(time.intValue())));
        }
        TaskJsonKeys.putValue(sss, taskVersion, TaskJsonKeys.timeGatesKey, timeGates);
        TaskJsonKeys.putValue(task, taskVersion, TaskJsonKeys.sssKey, sss);
        boolean isLine = this.goalIsLine;
        TaskJsonKey goalTypeKey = TaskJsonKeys.taskTypeKey;
        if (taskVersion == qrVersion) {
            TaskJsonKeys.putNumber(goal, taskVersion, goalTypeKey, isLine ? 1 : 2);
        } else {
            TaskJsonKeys.putString(goal, taskVersion, goalTypeKey, isLine ? "LINE" : "CYLINDER");
        }
        TaskJsonKeys.putString(goal, taskVersion, TaskJsonKeys.deadlineKey, formatTime(this.deadline));
        TaskJsonKeys.putValue(task, taskVersion, TaskJsonKeys.goalKey, goal);
        int model = this.earthModel;
        TaskJsonKey earthModelKey = TaskJsonKeys.earthModelKey;
        if (taskVersion == qrVersion) {
            // The QR form writes the model only for 1 and leaves it out for any other value.
            if (model == 1) {
                TaskJsonKeys.putNumber(task, taskVersion, earthModelKey, 1);
            }
        } else {
            TaskJsonKeys.putString(task, taskVersion, earthModelKey, model == 2 ? "WGS84" : "FAI_SPHERE");
        }
        return task;
    }
}
