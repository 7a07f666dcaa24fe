/*
 * Defines a display unit: its name, a label of one or two text parts, and a factor that a value is
 * multiplied by to express it in this unit. Each constructor adds the new unit to the static
 * registry under its name, replacing any earlier unit with the same name.
 */
package org.sollerel.BelraRo.util;

import java.util.HashMap;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;

public final class Unit {
    public static final HashMap<String, Unit> registry = new HashMap<>();
    public final String name;

    public final String[] parts;

    public final String label;
    /**
     * Example: km/h has a factor of 3.6, so 10 becomes 36.
     */
    public final double factor;

    public Unit(String s, int resA, int resB, double tf) {
        String partA = AppConfig.getString(resA);
        String partB = AppConfig.getString(resB);
        this.name = s;
        this.parts = new String[]{partA, partB};
        this.label = String.format("%s/%s", partA, partB);
        this.factor = tf;
        registry.put(s, this);
    }

    /**
     * The first part is given as text and the second is the minute string, as in ft/min.
     */
    public Unit(String s, String resA, double tf) {
        String partA = resA;
        String partB = AppConfig.getString(R.string.unitMinute);
        this.name = s;
        this.parts = new String[]{partA, partB};
        this.label = String.format("%s/%s", partA, partB);
        this.factor = tf;
        registry.put(s, this);
    }

    public Unit(String s, int resA, double tf) {
        String label = AppConfig.getString(resA);
        this.name = s;
        this.parts = new String[]{label};
        this.label = label;
        this.factor = tf;
        registry.put(s, this);
    }

    /** The label in one or two lines (the same array as parts). */
    public String[] getLines() {
        return parts;
    }
}
