package org.sollerel.BelraRo.widget.helper;

import java.util.ArrayList;

/**
 * One-line label arrays for the map labels of a frame, reused from frame to frame: reset() at
 * the start of a frame, of(text) for each label.
 */
public final class LabelLines {
    /**
     * Grows to the largest label count of any frame so far and never shrinks.
     */
    private final ArrayList<String[]> arrays = new ArrayList<>();
    private int used;

    public void reset() {
        used = 0;
    }

    public String[] of(String text) {
        if (used == arrays.size()) {
            arrays.add(new String[1]);
        }
        // This array is handed out again after the next reset, so the caller must not keep it past
        // the frame.
        String[] lines = arrays.get(used++);
        lines[0] = text;
        return lines;
    }
}
