/*
 * Length unit choices for a settings spinner; SYS_UNIT serves as its default.
 */
package app.widget.settings;

public enum LengthUnit {
    SYS_UNIT,
    METER,
    FOOT,
    YARD
}
