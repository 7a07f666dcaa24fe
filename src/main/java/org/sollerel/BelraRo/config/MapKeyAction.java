/*
 * Lists the map actions that can be bound to a key, each tied to its own AppConfig integer
 * preference. getKey exposes that preference's key, and getTitle turns the constant's name into a
 * readable label.
 */
package org.sollerel.BelraRo.config;

public enum MapKeyAction {
    NEXT_PAGE(AppConfig.keyNextPage),
    PREVIOUS_PAGE(AppConfig.keyPreviousPage),
    ZOOM_IN(AppConfig.keyZoomIn),
    ZOOM_OUT(AppConfig.keyZoomOut),
    TOGGLE_PAN_MODE(AppConfig.keyTogglePanMode),
    TOGGLE_MENU(AppConfig.keyToggleMenu),
    PREV_WAYPOINT(AppConfig.keyPrevWaypoint),
    NEXT_WAYPOINT(AppConfig.keyNextWaypoint),
    MAP_PAN_LEFT(AppConfig.keyMapPanLeft),
    MAP_PAN_RIGHT(AppConfig.keyMapPanRight),
    MAP_PAN_UP(AppConfig.keyMapPanUp),
    MAP_PAN_DOWN(AppConfig.keyMapPanDown),
    BRIGHTNESS_INC(AppConfig.keyBrightnessInc),
    BRIGHTNESS_DEC(AppConfig.keyBrightnessDec);

    private final IntPreference pref;

    MapKeyAction(IntPreference pref) {
        this.pref = pref;
    }

    public IntPreference getPref() {
        return pref;
    }

    /** The binding's setting: its key and its display name (the settings pages). */
    public MapKeyAction configItem() {
        return this;
    }

    public String getKey() {
        return pref.key;
    }

    public String getTitle() {
        // Example: BRIGHTNESS_INC becomes "brightness inc", then its first letter is uppercased to
        // give "Brightness inc". The ROOT locale keeps the lowercasing independent of the device
        // language.
        String s = name().replace('_', ' ').toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
