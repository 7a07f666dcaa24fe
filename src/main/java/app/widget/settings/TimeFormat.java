/*
 * Four time formats, plain constants with no data or behavior.
 */
package app.widget.settings;

public enum TimeFormat {
    COMPACT,
    HMS,
    HM,
    WITH_UNITS
}
