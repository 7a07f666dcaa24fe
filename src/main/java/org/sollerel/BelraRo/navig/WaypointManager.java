/*
 * Holds the app's waypoint collection, gathered from the internal waypoint file, the configured
 * waypoint files, nearby cities and takeoffs, and the current task. load rebuilds it only on the
 * first call or after the position has moved more than 10000 m, keeping the entries that need no
 * reloading. refresh and refreshTasks swap in just the internal or the task entries. Every rebuild
 * ends in updateLists, which publishes an unmodifiable sorted list of all waypoints and an
 * unmodifiable list of the visible ones. Waypoints are told apart by source code: 2 for parsed
 * files, 3 for the internal file, 5 for task waypoints.
 */
package org.sollerel.BelraRo.navig;

import android.content.Context;

import geodesy.BoundingBox;
import geodesy.Geodesy;
import geodesy.LonLat;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.WaypointFiles;
import org.sollerel.BelraRo.config.ObjectPreference;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.util.DrawableUtils;
import org.sollerel.BelraRo.util.Logger;

public final class WaypointManager {
    
    public Waypoint currentWaypoint = null;
    public List waypoints = new ArrayList();
    public boolean positionKnown;
    public boolean loaded = false;
    public Waypoint takeoff = null;
    public final InternalWaypointFile internalFile = new InternalWaypointFile(this);
    public final TaskWaypoints taskWaypoints = new TaskWaypoints(12);
    /**
     * Only entries with source 2, 3 or 5; filterWaypoints searches this list.
     */
    public List visibleWaypoints = new ArrayList();
    public LonLat lastPosition = new LonLat(0.0, 0.0);
    /**
     * Incremented whenever ensureInternalFile changes the registered file list.
     */
    public int version = 0;

    public InternalWaypointFile getInternal() {
        return internalFile;
    }

    /** Ensure belraro-internal.wpt is always registered. */
    public final void ensureInternalFile() {
        WaypointFiles wf = (WaypointFiles) AppConfig.waypointFilesPref.getValue();
        boolean found = false;
        Iterator<String> it = wf.files.iterator();

        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().equals("belraro-internal.wpt")) {
                found = true;
                break;
            }
        }
        // Adding the name stores a new WaypointFiles and clears loaded, so the next load reparses
        // every file.
        if (!found) {
            ArrayList newList = new ArrayList(wf.files);
            newList.add("belraro-internal.wpt");

            WaypointFiles wf_new = new WaypointFiles(
                wf.takeoffs,
                wf.cities,
                newList,
                wf.sortBy
            );
            AppConfig.waypointFilesPref.setValue(wf_new);
            loaded = false;
            version++;
        }
    }

    public final ArrayList filterWaypoints(BoundingBox bb) {
        // Called without a context, so file errors raised here are logged rather than shown as
        // toasts.
        load(null);
        ArrayList result = new ArrayList();
        for (Object o : visibleWaypoints) {
            Waypoint wp = (Waypoint) o;
            if (bb.containsLonLat(wp.coord)) {
                result.add(wp);
            }
        }
        return result;
    }

    public final void load(Context context) {
        boolean locationChanged = false;

        if (!positionKnown) {
            // If we don't know the current position, it means we haven't loaded any dynamic
            // waypoints so far.
            locationChanged = true;
        } else {
            // Else, let's see if the location has changed for more than reasonable amout of meters.
            FixProcessor fp = TrackService.fixProcessor;
            LonLat currLoc = fp != null
                ? fp.lastSaved.source
                : AppConfig.getDefaultLocation();
            // A position more than 10000 m from the one where nearby cities and takeoffs were last
            // collected counts as a move.
            if (Geodesy.haversineDistanceBetween(lastPosition, currLoc) > 10000.0) {
                locationChanged = true;
            }
        }
        boolean firstLoad = !loaded;
        if (!firstLoad && !locationChanged) {
            return;
        }

        // Remove old cities and takeoffs lists and reload to avoid duplicities
        final ArrayList all = new ArrayList();
        for (Object o : waypoints) {
            final Waypoint wp = (Waypoint) o;
            int source = wp.source;
            // An entry is kept if its source is 4, if its source is 1 and the position did not
            // move, or if its source is 2 or 3 and this is not the first load. Source 5 is always
            // dropped here and re-added at the end. For example, after a move on a loaded manager,
            // file and internal entries stay, while source 1 entries are dropped so collecting can
            // add them again.
            if (source != 4 && (locationChanged || source != 1) && (firstLoad || source != 2 && source != 3)) {
                continue;
            }
            all.add(wp);
        }

        if (firstLoad) {
            // Waypoints have not been loaded yet, parse them all.

            // First, internal waypoints file (name is internal and hardcoded, one cannot choose it)
            InternalWaypointFile internal = this.internalFile;
            // A fresh list keeps a reload from doubling the internal entries.
            internal.internalWaypoints = new ArrayList();
            if (((File) internal.file).exists()) {
                try {
                    // Internal entries are parsed with source 3, the tag refresh later uses to
                    // find and replace them.
                    WaypointFileParser.parse((File) internal.file, 3, (ArrayList) internal.internalWaypoints);
                } catch (IOException e) {
                    String str = String.format("Cannot parse internal waypoints file %s", Arrays.copyOf(new Object[]{(String) internal.fileName}, 1));
                    Logger.logErrorWithException(str, e);
                    DrawableUtils.showToast(AppConfig.getContext(), AppConfig.getString(R.string.waypointsParseErrorCannotLoadFile) + ": " + (String) internal.fileName + ": " + e.getLocalizedMessage());
                } catch (WaypointsParseException e) {
                    String str = String.format("Cannot parse internal waypoints file %s", Arrays.copyOf(new Object[]{(String) internal.fileName}, 1));
                    Logger.logErrorWithException(str, e);
                    DrawableUtils.showToast(AppConfig.getContext(), AppConfig.getString(R.string.waypointsParseErrorCannotLoadFile) + ": " + (String) internal.fileName + ": " + e.getMessage());
                }
            }

            List<String> files = ((WaypointFiles) AppConfig.waypointFilesPref.getValue()).files;
            String wdir = AppConfig.getSubdirectory("Waypoints").getAbsolutePath();

            for (String fileName : files) {
                try {
                    // The internal entry reuses the list parsed above instead of reading the file
                    // again; if the name is not registered, internal waypoints are left out.
                    if (fileName.equals("belraro-internal.wpt")) {
                        List internalList = Collections.unmodifiableList((ArrayList) internal.internalWaypoints);
                        all.addAll(internalList);
                        continue;
                    }
                    // An entry with this name is not loaded; its file is deleted and the name is
                    // dropped from the stored file list.
                    if (fileName.equals("belraro-imported.wpt")) {
                        new File(wdir, fileName).delete();
                        ObjectPreference waypointFilesPref = AppConfig.waypointFilesPref;
                        WaypointFiles wf = (WaypointFiles) waypointFilesPref.getValue();
                        wf.files.remove("belraro-imported.wpt");
                        waypointFilesPref.setValue(wf);
                        continue;
                    }
                    WaypointFileParser.parse(new File(wdir, fileName), 2, all);
                } catch (IOException e) {
                    Logger.logErrorWithException("Cannot parse file " + fileName, e);
                    if (context != null) {
                        DrawableUtils.showToast(context, context.getString(R.string.waypointsParseErrorCannotLoadFile) + ": " + fileName + ": " + e.getLocalizedMessage());
                    }
                } catch (WaypointsParseException e) {
                    if (context == null) {
                        Logger.logErrorWithException("Cannot parse file " + fileName, e);
                    } else {
                        DrawableUtils.showToast(context, context.getString(R.string.waypointsParseErrorCannotLoadFile) + ": " + fileName + ": " + e.getMessage());
                    }
                }
            }
            // Set even when some files failed, so they are not retried until loaded is cleared
            // again.
            this.loaded = true;
        }

        if (locationChanged) {
            WaypointFiles wf = (WaypointFiles) AppConfig.waypointFilesPref.getValue();
            // lastPosition is updated only when cities or takeoffs are enabled, but positionKnown
            // is set either way.
            if (wf.cities || wf.takeoffs) {
                BoundingBox bb = new BoundingBox();
                FixProcessor fp = TrackService.fixProcessor;
                LonLat currLocations = fp != null
                    ? fp.lastSaved.source
                    : AppConfig.getDefaultLocation();
                bb.setFromPoint(currLocations.toPlanar());
                // The box around the current location is grown by 200000.0 in planar units, and
                // matching entries are appended to all.
                bb.expand(200000.0);

                FixProcessor fp2 = TrackService.fixProcessor;
                this.lastPosition = fp2 != null
                    ? fp2.lastSaved.source
                    : AppConfig.getDefaultLocation();
                DrawableUtils.collectMatching(bb, new WaypointFileFilter(wf), all);
            }
            this.positionKnown = true;
        }

        all.addAll(taskWaypoints.getWaypoints());
        this.updateLists(all);
    }

    public final void updateLists(ArrayList wpts) {
        ArrayList sorted = new ArrayList(wpts);
        ArrayList visible = new ArrayList();

        for (Object o : sorted) {
            Waypoint wp = (Waypoint) o;
            int source = wp.source;
            // Only file, internal and task entries (sources 2, 3 and 5) become visible.
            if (source != 2 && source != 3 && source != 5) {
                continue;
            }
            visible.add(wp);
        }
        this.visibleWaypoints = Collections.unmodifiableList(visible);

        TurnpointComparator comparator;
        if (((WaypointFiles) AppConfig.waypointFilesPref.getValue()).sortBy == WaypointFiles.SortBy.DISTANCE) {
            FixProcessor fp = TrackService.fixProcessor;
            LonLat origin;
            if (fp != null) {
                SensorsLocation fix = fp.getCurrentFix();
                // The distance origin falls back from the current fix to the last saved fix, and
                // to the configured default location when there is no fix processor.
                origin = fix == null ? fp.lastSaved.source : fix.coord;
            } else {
                origin = AppConfig.getDefaultLocation();
            }
            comparator = new TurnpointComparator(0, origin);
        } else {
            Collator collator = Collator.getInstance();
            // Strength 0 is Collator.PRIMARY, so names that differ only by case or accents sort as
            // equal.
            collator.setStrength(0);
            comparator = new TurnpointComparator(1, collator);
        }
        // Sorts the copy; the caller's list keeps its original order.
        Collections.sort(sorted, comparator);
        this.waypoints = Collections.unmodifiableList(sorted);
    }

    public final void refresh(Context context) {
        // Before the first load, a refresh is a full load.
        if (!loaded) {
            load(context);
        } else {
            Iterator<String> it = ((WaypointFiles) AppConfig.waypointFilesPref.getValue()).files.iterator();
            boolean found = false;
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next().equals("belraro-internal.wpt")) {
                    found = true;
                    break;
                }
            }
            // When loaded, only source 3 entries are swapped for the current internal list, with
            // no file parsing; if the internal file is not registered, nothing changes.
            if (found) {
                ArrayList newList = new ArrayList();
                for (Object obj : waypoints) {
                    if (((Waypoint) obj).source != 3) {
                        newList.add(obj);
                    }
                }
                newList.addAll(Collections.unmodifiableList((ArrayList) internalFile.internalWaypoints));
                updateLists(newList);
            }
        }
    }

    public final void refreshTasks() {
        ArrayList all = new ArrayList();
        for (Object o : waypoints) {
            Waypoint wp = (Waypoint) o;
            // Old task entries are dropped and the current task waypoints are added, leaving every
            // other source untouched.
            if (wp.source != 5) {
                all.add(wp);
            }
        }

        all.addAll(taskWaypoints.getWaypoints());
        updateLists(all);
    }
}
