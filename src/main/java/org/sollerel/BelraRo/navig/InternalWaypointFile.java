package org.sollerel.BelraRo.navig;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

/**
 * The user's own waypoints: the file belraro-internal.wpt of the Waypoints directory, which the
 * waypoint editor and the waypoint manager write. Every change is saved to the file at once and
 * the manager's lists are refreshed.
 */
public final class InternalWaypointFile {
    public static final String FILE_NAME = "belraro-internal.wpt";

    public final WaypointManager manager;
    public final String fileName = FILE_NAME;
    public final File file;
    public ArrayList internalWaypoints = new ArrayList();

    public InternalWaypointFile(WaypointManager manager) {
        this.manager = manager;
        this.file = new File(AppConfig.getSubdirectory("Waypoints"), FILE_NAME);
    }

    /** The internal waypoints, in file order. */
    public List<Waypoint> getWaypoints() {
        // A snapshot: callers cannot change the list, and later changes do not show up in it.
        return Collections.unmodifiableList(new ArrayList<Waypoint>(internalWaypoints));
    }

    public List<Waypoint> getItems() {
        return getWaypoints();
    }

    /** Adds the waypoint (as an internal one) and returns its index. */
    public synchronized int addWaypoint(Context context, Waypoint waypoint) {
        internalWaypoints.add(asInternal(waypoint));
        save(context);
        // The new waypoint is always appended, so its index is the last one.
        return internalWaypoints.size() - 1;
    }

    public synchronized void replaceWaypoint(Context context, int index, Waypoint waypoint) {
        // ArrayList.set throws IndexOutOfBoundsException for an index outside the list; nothing is
        // saved then.
        internalWaypoints.set(index, asInternal(waypoint));
        save(context);
    }

    public void setWaypoint(Context context, int index, Waypoint waypoint) {
        replaceWaypoint(context, index, waypoint);
    }

    public synchronized void deleteWaypoint(Context context, Waypoint waypoint) {
        // Removal goes by equals. The file is written only when an entry was removed.
        if (internalWaypoints.remove(waypoint))
            save(context);
    }

    private Waypoint asInternal(Waypoint waypoint) {
        // Source 3 with this file's name marks an internal waypoint, which is kept as it is. Any
        // other is stored via withSourceAndFilename.
        if (waypoint.source == 3 && fileName.equals(waypoint.filename))
            return waypoint;
        return Waypoint.withSourceAndFilename(waypoint, 3, fileName);
    }

    private void save(Context context) {
        try {
            // A failed write is only logged. The list in memory keeps the change, and the manager
            // is refreshed anyway.
            WaypointFileParser.write(file, (List<Waypoint>) internalWaypoints);
        } catch (IOException e) {
            Logger.logErrorWithException("Cannot write " + file, e);
        }
        manager.ensureInternalFile();
        manager.refresh(context);
    }
}
