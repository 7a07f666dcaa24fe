/*
 * Holds the process-wide set of airspaces behind a lazily created singleton. A background thread
 * loads the downloaded and locally configured airspace files and keeps those enabled for the
 * current mode. It then restores saved per-airspace user states and swaps the list, key map and
 * spatial index in one synchronized step. Queries by bounds, point or flight range go through the
 * index, and saveUserStates writes the states back in the same encoding that applyUserStates
 * reads. The loading flag is set before the worker starts and cleared by setAirspaces, and
 * ensureLoaded checks it so a second load is not started while one is running.
 */
package org.sollerel.BelraRo.airspace;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import geo.GeoBounds;
import geo.GeoPoint;
import index.AirspaceIndex;
import index.StreamAirspaceIndex;

import org.sollerel.BelraRo.FlightSnapshot;
import org.sollerel.BelraRo.airspace.webservice.AirwebClient;
import org.sollerel.BelraRo.airspace.webservice.AirwebFile;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.ErrorLog;

public class AirspaceManager {
    public static class AirspaceUpdatedEvent implements DontObfuscate {
    }

    public static class AirspaceLoadedEvent implements DontObfuscate {
    }

    /**
     * Volatile so isLoading can read it without taking the monitor; the writes happen in
     * startLoading and inside the synchronized block of setAirspaces.
     */
    private volatile boolean loading = false;

    private AirspaceManager() {
    }

    private static AirspaceManager instance;

    /**
     * Both collections are replaced as a whole by setAirspaces rather than edited in place, and
     * getAirspaces hands out this reference directly.
     */
    private List<Airspace> airspaces = new ArrayList<>();
    private HashMap<String, Airspace> airspacesById = new HashMap<>();

    /**
     * Starts as an index over an empty list, so queries made before the first load finishes return
     * nothing instead of failing on a null index.
     */
    private AirspaceIndex index = createIndex(new ArrayList<>());

    public static synchronized AirspaceManager getInstance() {
        if (instance == null) {
            instance = new AirspaceManager();
        }
        return instance;
    }

    /**
     * The two flags are complements read from the same setting, so each airspace is tested against
     * exactly one of its enabled fields; in advanced mode an airspace with enabledNormal true and
     * enabledAdvanced false is dropped.
     */
    private void addEnabled(ArrayList<Airspace> res, ArrayList<Airspace> airspaces) {
        boolean normal = !AppConfig.isAdvancedAirspaceMode();
        boolean advanced = AppConfig.isAdvancedAirspaceMode();
        for (Airspace a : airspaces) {
            if ((normal && a.enabledNormal) ||
                    (advanced && a.enabledAdvanced)) {
                res.add(a);
            }
        }

    }

    private void loadAirspaces(Context ctx) {
        try {
            ArrayList<Airspace> downloadedAirspaces = loadWebserviceAirspaces();

            // Merge the lists now. The user-managed one has greater priority.
            ArrayList<Airspace> airspaces = new ArrayList<>();

            // Downloaded airspaces go in first and local ones after, so when both share a key the
            // later put leaves the local one in airspacesById, while both stay in the list.
            addEnabled(airspaces, downloadedAirspaces);
            addEnabled(airspaces, loadLocalAirspaces(ctx));

            HashMap<String, Airspace> airspacesById = new HashMap<>();
            for (Airspace airspace : airspaces) {
                airspacesById.put(airspace.getKey(), airspace);
                // Every loaded airspace starts as Auto; applyUserStates then overrides only those
                // that have a saved entry.
                airspace.userState = Airspace.UserState.Auto;
            }

            applyUserStates(airspacesById);
            setAirspaces(airspaces, airspacesById);
        } catch (OutOfMemoryError e) {
            ErrorLog.e("OutOfMemory in parsing airspaces", e);
            setAirspaces(new ArrayList<>(), new HashMap<>());
        }
    }

    /**
     * Orders by distanceMax plus distanceMin, so an airspace with 2 and 8 (sum 10) sorts before
     * one with 5 and 6 (sum 11).
     */
    private static Comparator<Airspace> sortComparator = (lhs, rhs) ->
            Double.compare(lhs.distanceMax.getValue() + lhs.distanceMin.getValue(), rhs.distanceMax.getValue() + rhs.distanceMin.getValue());

    private static int compareByName(Airspace a1, Airspace a2) {
        return a1.name.compareTo(a2.name);
    }

    private void startLoading(Context ctx) {
        // The flag is set before the thread starts so a later ensureLoaded call already sees a
        // load in progress.
        loading = true;
        new Thread(() -> loadAirspaces(ctx)).start();
    }

    /**
     * Reads the saved states: true gives Active, false gives Disabled, today's date as a number
     * gives DisabledToday, and its negative gives ActiveToday. Numbers for any other day are
     * ignored, so the airspace stays Auto, and keys with no loaded airspace are skipped.
     */
    private void applyUserStates(HashMap<String, Airspace> airspacesById) {
        Set<Map.Entry<String, JsonElement>> userStates = AppConfig.airspaceStates.get().entrySet();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Encodes the date as year*10000 + month*100 + day; Calendar months are zero-based, hence
        // the +1, so day 7 of the third month ends in 0307.
        final int currentDate = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        for (Map.Entry<String, JsonElement> e : userStates) {
            if (e.getValue().isJsonPrimitive()) {
                Airspace airspace = airspacesById.get(e.getKey());
                if (airspace == null) continue;
                JsonPrimitive props = e.getValue().getAsJsonPrimitive();
                if (props.isBoolean()) {
                    airspace.userState = props.getAsBoolean() ? Airspace.UserState.Active : Airspace.UserState.Disabled;
                } else if (props.isNumber()) {
                    int date = props.getAsInt();
                    if (date == currentDate) {
                        airspace.userState = Airspace.UserState.DisabledToday;
                    } else if (-date == currentDate) {
                        airspace.userState = Airspace.UserState.ActiveToday;
                    }
                }
            }
        }
    }

    private AirspaceIndex createIndex(List<Airspace> airspaces) {
        // Devices below API level N get LegacyAirspaceIndex, all others get StreamAirspaceIndex.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return new LegacyAirspaceIndex(airspaces);
        } else {
            return new StreamAirspaceIndex(airspaces);
        }
    }

    private void setAirspaces(List<Airspace> airspaces, HashMap<String, Airspace> airspacesById) {
        // The index is built before taking the lock, so readers are not blocked during the build
        // and then see the list, map and index change together.
        AirspaceIndex index = createIndex(airspaces);
        synchronized (this) {
            this.airspaces = airspaces;
            this.airspacesById = airspacesById;
            this.index = index;
            loading = false;
        }
        na.c_2.c().i(new AirspaceLoadedEvent());
    }

    public synchronized List<Airspace> getAirspaces() {
        return airspaces;
    }

    private ArrayList<Airspace> loadLocalAirspaces(Context ctx) {
        AirspaceFileLoader l = new AirspaceFileLoader();
        ArrayList<Airspace> res = new ArrayList<>();

        File baseDir = AppConfig.getDataFile("Airspaces");

        for (String afile : AppConfig.airspaceFiles.get()) {
            l.load(new File(baseDir, afile));
            int n = l.airspaces.size();
            // Each file's airspaces are sorted by name on their own; files are appended in the
            // order they are configured.
            Collections.sort(l.airspaces, (lhs, rhs) -> compareByName(lhs, rhs));

            for (int i = 0; i < n; ++i)
                res.add(l.airspaces.get(i));
        }
        return res;
    }

    /**
     * Loads every selected file, skipping ids for which loadFile returns null, and collects each
     * file's isocode. Every airspace gets its sourceName first, and a validity override when the
     * file has showallifinvalid and a valid value. An airspace is kept only if its isoCode is null
     * or not among the collected codes. The finally block closes the client even when loading
     * throws.
     */
    private ArrayList<Airspace> loadWebserviceAirspaces() {
        ArrayList<Airspace> res = new ArrayList<>();
        AirwebClient airwebClient = new AirwebClient(AppConfig.getContext());

        try {
            // Get all downloaded airspaces
            // Will also pick up the superseded versions, we check this later.
            List<Integer> airspaces = airwebClient.getSelectedIds();
            ArrayList<AirwebFile> files = new ArrayList<>();
            HashSet<String> countryCodes = new HashSet<>();
            for (Integer id : airspaces) {
                AirwebFile file = airwebClient.loadFile(id);
                if (file == null) {
                    // skip non-existing files
                    continue;
                }
                if (file.isocode != null) {
                    countryCodes.add(file.isocode);
                }
                files.add(file);
            }
            // The countries in superseded set will eliminate older versions.
            for (AirwebFile file : files) {
                for (Airspace a : file.airspaces) {
                    a.sourceName = file.channame + "/" + file.name;
                    if (file.showallifinvalid && file.valid != null) {
                        a.validity = file.valid;
                    }
                    if (a.isoCode != null && countryCodes.contains(a.isoCode)) {
                        // this file is superseded
                        continue;
                    }
                    res.add(a);
                }
            }
        } finally {
            airwebClient.close();
        }
        return res;
    }

    /**
     * Returns the airspaces in the given bounds, sorted by sortComparator.
     *
     * @return sorted list of airspaces
     */
    final public List<Airspace> getAirspacesInBounds(GeoBounds bounds) {
        // The list returned by index.get is sorted in place before being returned.
        List<Airspace> res = index.get(bounds);
        Collections.sort(res, sortComparator);
        return res;
    }

    /**
     * Unlike getAirspacesInBounds, the result is returned in index order without sorting.
     */
    final public List<Airspace> getAirspacesAt(GeoPoint loc) {
        List<Airspace> res = index.getAt(loc);
        return res;
    }

    public synchronized Airspace getAirspaceByKey(String key) {
        // A null key returns null directly rather than looking up a null key in the map.
        if (key == null) { return null; }
        return airspacesById.get(key);
    }

    public boolean isLoading() {
        return loading;
    }

    public List<Airspace> getAirspacesNearFlight(FlightSnapshot snapshot, double range) {
        return getAirspacesNear(snapshot.bounds, range);
    }

    private List<Airspace> getAirspacesNear(GeoBounds bounds, double range) {
        return index.getNear(bounds, range);
    }

    /**
     * Starts a load only when none is running, and also posts an AirspaceLoadedEvent straight away
     * on starting.
     */
    public synchronized void ensureLoaded(Context ctx) {
        if (!isLoading()) {
            startLoading(ctx);
            na.c_2.c().i(new AirspaceLoadedEvent());
        }
    }

    /**
     * Reverses the encoding in applyUserStates: ActiveToday stores the negated date, DisabledToday
     * the date itself, and Auto stores nothing. Because the whole saved object is replaced,
     * entries for airspaces not currently loaded are dropped.
     */
    public synchronized void saveUserStates() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        final int currentDate = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        JsonObject obj = new JsonObject();
        for (Airspace a : airspaces) {
            switch (a.userState) {
                case Auto:
                    break;
                case ActiveToday:
                    obj.addProperty(a.getKey(), -currentDate);
                    break;
                case Active:
                    obj.addProperty(a.getKey(), true);
                    break;
                case DisabledToday:
                    obj.addProperty(a.getKey(), currentDate);
                    break;
                case Disabled:
                    obj.addProperty(a.getKey(), false);
                    break;
            }
        }
        AppConfig.airspaceStates.set(obj);
    }
}
