package org.sollerel.BelraRo.navig;

import java.io.File;

/**
 * One row in the waypoint-file picker list shown by {@link WaypointFilesFragment}.
 */
public final class WaypointFileEntry {
    /** Path of the file, both for files found in the directory and for selected-but-missing files. */
    public final File file;
    /** False when the entry only exists because the file is selected but doesn't exist on disk. */
    public final boolean fromDirectory;
    /** Whether the file is currently selected. */
    public boolean selected;

    /**
     * @param file          path of the file (existing one, or built from a selected name missing on disk)
     * @param fromDirectory true if the file was found in the waypoints directory
     * @param selected      initial selection state
     */
    public WaypointFileEntry(File file, boolean fromDirectory, boolean selected) {
        this.file = file;
        this.fromDirectory = fromDirectory;
        // selected stays mutable: reloadFiles marks entries named in the saved selection, and
        // saveSelection reads it back.
        this.selected = selected;
    }
}
