package org.sollerel.BelraRo.activelook;

/**
 * The handles of a widget frame in the glass designer, numbered as the designer's touch points
 * carry them: 1 the centre (moves the frame), 2 top left, 3 top right, 4 bottom left,
 * 5 bottom right (resize it).
 */
public final class ControlPoint {
    private static final String[] NAMES = {"CENTER", "TOP_LEFT", "TOP_RIGHT", "BOTTOM_LEFT", "BOTTOM_RIGHT"};

    private ControlPoint() {
    }

    /** 0 for the centre, 1..4 for the corners. */
    public static int ordinalOf(int cp) {
        // 3 (top right) gives 2.
        return cp - 1;
    }

    public static String nameOf(int cp) {
        // Values outside 1..5 give the text "null" instead of throwing, so toString works for any
        // cp.
        return cp >= 1 && cp <= NAMES.length ? NAMES[cp - 1] : "null";
    }

    public static void checkValid(String name, int cp) {
        // Anything outside 1..5 is rejected.
        if (cp < 1 || cp > NAMES.length) {
            throw new IllegalArgumentException("Parameter specified as non-null is null: " + name);
        }
    }
}
