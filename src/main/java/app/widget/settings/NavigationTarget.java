/*
 * Four target kinds, in the order of NavigationTargetSetting's label resources.
 */
package app.widget.settings;

public enum NavigationTarget {
    POINT,
    OPTIMIZED,
    CYLINDER,
    NONE
}
