/*
 * Maps each supported Priority to a small integer and back. The static block fills the forward
 * HashMap first, then builds the reverse SparseArray by walking its keys, so both directions
 * always hold the same three pairs.
 */
package app.priority;

import android.util.SparseArray;

import transport.Priority;

import java.util.HashMap;
import java.util.Set;

public abstract class PriorityMapping {
    public static final SparseArray valueToPriority = new SparseArray();
    public static final HashMap priorityToValue = new HashMap();

    static {
        priorityToValue.put(Priority.DEFAULT, 0);
        priorityToValue.put(Priority.VERY_LOW, 1);
        priorityToValue.put(Priority.HIGHEST, 2);
        // Built from the forward map, never listed by hand, so adding a pair above updates both
        // lookups.
        for (Priority priority : (Set<Priority>) priorityToValue.keySet()) {
            PriorityMapping.valueToPriority.append((Integer) priorityToValue.get(priority), priority);
        }
    }

    public static int toValue(final Priority priority) {
        Integer value = (Integer) priorityToValue.get(priority);
        if (value == null) {
            // Thrown for any Priority not placed in the map, and for null, since HashMap.get(null)
            // finds no entry here.
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return value;
    }

    public static Priority fromValue(final int value) {
        Priority priority = (Priority) valueToPriority.get(value);
        if (priority == null) {
            // Only 0, 1 and 2 resolve, e.g. fromValue(2) gives HIGHEST; every other int throws.
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priority;
    }
}
