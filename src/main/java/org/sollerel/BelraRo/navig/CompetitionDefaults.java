package org.sollerel.BelraRo.navig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Values a loaded competition task (.xctsk) takes for what its "sss" and "goal" objects leave out:
 * a race started by exiting, one start gate at 12:00, a cylinder goal with a deadline at 23:00
 * (local times, as a newly selected competition task). Version 1 uses the file's long keys and
 * names, version 2 (the QR form) the short keys and numbers.
 */
public final class CompetitionDefaults {
    /**
     * Seconds after local midnight: 43200 = 12 × 3600, so the start gate is 12:00; DEADLINE 82800
     * = 23 × 3600 is 23:00.
     */
    public static final int START_GATE = 43200;
    public static final int DEADLINE = 82800;

    /**
     * Only 2 selects the QR form; every other number, 0 and 3 included, gets the long keys of
     * version 1.
     */
    private static TaskVersion taskVersion(int version) {
        return version == 2 ? TaskVersion.TASK_VERSION_QR : TaskVersion.TASK_VERSION_1;
    }

    public static JsonObject defaultSss(int version) {
        TaskVersion v = taskVersion(version);
        JsonObject sss = new JsonObject();
        JsonArray gates = new JsonArray();
        gates.add(new JsonPrimitive(TaskCompetition.formatTime(START_GATE)));
        if (v == TaskVersion.TASK_VERSION_QR) {
            // In the QR form the type and direction are numbers standing for the RACE and EXIT
            // written in the else branch.
            TaskJsonKeys.putNumber(sss, v, TaskJsonKeys.turnpointTypeKey, 1);
            TaskJsonKeys.putNumber(sss, v, TaskJsonKeys.directionKey, 2);
        } else {
            TaskJsonKeys.putString(sss, v, TaskJsonKeys.turnpointTypeKey, "RACE");
            TaskJsonKeys.putString(sss, v, TaskJsonKeys.directionKey, "EXIT");
        }
        TaskJsonKeys.putValue(sss, v, TaskJsonKeys.timeGatesKey, gates);
        return sss;
    }

    public static JsonObject defaultGoal(int version) {
        TaskVersion v = taskVersion(version);
        JsonObject goal = new JsonObject();
        if (v == TaskVersion.TASK_VERSION_QR)
            TaskJsonKeys.putNumber(goal, v, TaskJsonKeys.taskTypeKey, 2);
        else
            TaskJsonKeys.putString(goal, v, TaskJsonKeys.taskTypeKey, "CYLINDER");
        // The deadline is a time string in both versions; only the goal type differs.
        TaskJsonKeys.putString(goal, v, TaskJsonKeys.deadlineKey, TaskCompetition.formatTime(DEADLINE));
        return goal;
    }
}
