package org.sollerel.BelraRo.config

/** The sub-directories of the app's data directory that are created at start. */
object DataDirectories {
    /**
     * Entries with a slash name directories nested below Map.
     */
    @JvmField
    val names = arrayOf(
        "Log", "Tracklogs", "Tasks", "Waypoints", "Airspaces",
        "Map/RoadMap", "Map/themes", "Bootstrap", "Config", "SoundProfiles"
    )
}
