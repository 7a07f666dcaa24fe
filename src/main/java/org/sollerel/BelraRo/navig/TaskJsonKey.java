package org.sollerel.BelraRo.navig;

import java.util.EnumMap;

/**
 * The JSON property name of one task field in each task format version: the full name of the
 * .xctsk file (TASK_VERSION_1) and the short name of the QR form (TASK_VERSION_QR).
 */
public final class TaskJsonKey {
    public final EnumMap<TaskVersion, String> keys = new EnumMap<>(TaskVersion.class);

    /** names[i] is the name in TaskVersion.values()[i]. */
    public TaskJsonKey(String[] names) {
        // names follow the declaration order of TaskVersion. Extra names are ignored, and versions
        // without a name get no key.
        TaskVersion[] versions = TaskVersion.values();
        for (int i = 0; i < names.length && i < versions.length; i++) {
            keys.put(versions[i], names[i]);
        }
    }

    @Override
    public String toString() {
        return keys.toString();
    }
}
