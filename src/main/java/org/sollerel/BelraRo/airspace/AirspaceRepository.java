/*
 * Process-wide store of loaded airspaces. loadAsync reads local files and selected web files on a
 * background thread, groups the airspaces by state key, keeps those visible for the current
 * licence and sorts them by name. update then swaps the list, the id map and the spatial index
 * together under the lock and posts AirspaceLoadedEvent. Stored alert states are applied after
 * that swap and written back by saveStates, keyed by overrideKey or id; searchBbox and searchNear
 * read whichever index is current, without the lock.
 */
package org.sollerel.BelraRo.airspace;

import android.content.Context;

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

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import org.greenrobot.eventbus.EventBus;

import geodesy.BoundingBox;
import geodesy.Geodesy;
import geodesy.PlanarPoint;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.airspace.webservice.AirwebFile;
import org.sollerel.BelraRo.airspace.webservice.AirwebStorage;
import org.sollerel.BelraRo.config.AppConfig;

public final class AirspaceRepository {

    /**
     * True from the start of loadAsync until update runs, so a second loadAsync call in between is
     * ignored.
     */
    public volatile boolean loading = false;
    public static AirspaceRepository instance;
    public List<Airspace> airspaces = new ArrayList<>();
    /**
     * Despite its name, keyed by getId of every loaded airspace, including ones filtered out of
     * the visible list.
     */
    public HashMap<String, Airspace> airspacesByIsoCode = new HashMap<>();
    public SpatialIndex tree = new SpatialIndex(new ArrayList());
    public static final Comparator<Airspace> sorter = (a, b) -> a.name.compareTo(b.name);

    public static synchronized AirspaceRepository getInstance() {
        if (instance == null) {
            instance = new AirspaceRepository();
        }
        return instance;
    }

    /**
     * Exactly one of free and pro is true, so an airspace is kept when its flag for the current
     * licence is set; matches are appended to out.
     */
    public static void filterVisible(ArrayList<Airspace> out, ArrayList<Airspace> all) {
        boolean free = !AppConfig.isPro();
        boolean pro = AppConfig.isPro();
        for (Airspace a : all) {
            if ((free && a.visibleInFree) ||
                (pro && a.visibleInPro)) {
                out.add(a);
            }
        }
    }

    public static void applyStoredStates(HashMap<String, List<Airspace>> asByKey) {
        JsonObject stored = (JsonObject) AppConfig.airspaceStates.get();
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(System.currentTimeMillis());
        // Today as year * 10000 + month * 100 + day, with Calendar's 0-based month shifted by one;
        // the ninth of July in year Y gives Y * 10000 + 709. A number stored on another day
        // matches neither branch and leaves alertState unchanged.
        int ymd = (rightNow.get(Calendar.YEAR) * 10000) + ((rightNow.get(Calendar.MONTH) + 1) * 100) + rightNow.get(Calendar.DAY_OF_MONTH);

        for (Map.Entry<String, JsonElement> e : stored.entrySet()) {
            // Entries that are not primitives, or whose key matches no loaded airspace, are
            // skipped.
            if (e.getValue().isJsonPrimitive()) {
                List<Airspace> airspaceList = asByKey.get(e.getKey());
                if (airspaceList != null) {
                    for (Airspace a : airspaceList) {
                        JsonPrimitive v = e.getValue().getAsJsonPrimitive();
                        // A boolean is permanent: true sets 4 (PERMANENTLY_ACTIVE) and false sets
                        // 2 (PERMANENTLY_DISABLED).
                        if (v.isBoolean()) {
                            a.alertState = v.getAsBoolean() ? 4 : 2;
                        } else if (v.isNumber()) {
                            int num = v.getAsInt();
                            // Today's date selects state 3, the negated date state 5
                            if (num == ymd) {
                                a.alertState = 3;
                            } else if (-num == ymd) {
                                a.alertState = 5;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One parser is reused for each configured file. Each file's airspaces are sorted by name and
     * appended, so the result is sorted within a file and follows the configured file order
     * overall.
     */
    public static ArrayList<Airspace> loadAirspaces() {
        AirspaceParser parser = new AirspaceParser();
        ArrayList<Airspace> r = new ArrayList<>();

        File dir = AppConfig.getDataDir("Airspaces");

        for (String s : (String[]) AppConfig.airspaceFiles.get()) {
            parser.parseFile(new File(dir, s));
            int sz = parser.airspaces.size();
            Collections.sort(parser.airspaces, sorter);
            for (int i = 0; i < sz; i++) {
                r.add((Airspace) parser.airspaces.get(i));
            }
        }
        return r;
    }

    /**
     * Works in two passes: the first reads every selected file and collects its isocode, the
     * second adds the airspaces. An airspace whose countryCode equals the isocode of any selected
     * file is not added, even one from that same file; source and fallbackDates are set before
     * that check.
     */
    public static ArrayList<Airspace> loadWebAirspaces() {
        ArrayList<Airspace> r = new ArrayList<Airspace>();
        new AirwebStorage(AppConfig.getContext());
        try {

            ArrayList<AirwebFile> airwebs = new ArrayList<AirwebFile>();
            HashSet<String> webCountries = new HashSet<>();
            ArrayList<Integer> selectedOaIds = AirwebStorage.getSelectedOaIds();

            for (Integer oaid : selectedOaIds) {
                AirwebFile f = AirwebStorage.readAirwebFile(oaid);
                if (f != null) {
                    if (f.isocode != null) {
                        webCountries.add(f.isocode);
                    }
                    airwebs.add(f);
                }
            }

            for (AirwebFile f : airwebs) {
                for (Airspace a : f.airspaces) {
                    a.source = f.channame + '/' + f.name;
                    // Set only when the file asks to show all airspaces while invalid and carries
                    // its own validity.
                    if (f.showallifinvalid && f.valid != null) {
                        a.fallbackDates = f.valid;
                    }

                    if (a.countryCode != null && webCountries.contains(a.countryCode)) {
                        continue;
                    }

                    r.add(a);
                }
            }
        } finally {
            // Runs even when reading a file throws, so the storage is closed before the exception
            // leaves.
            AirwebStorage.close();
        }
        return r;
    }

    public synchronized void loadAsync(Context context) {
        if (!loading) {
            loading = true;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    ArrayList<Airspace> asts = loadAirspaces();
                    ArrayList<Airspace> webAsts = loadWebAirspaces();
                    ArrayList<Airspace> all = new ArrayList<>();
                    ArrayList<Airspace> visible = new ArrayList<>();
                    // Web airspaces go first, so a local airspace with the same id replaces the
                    // web one in nasi.
                    all.addAll(webAsts);
                    all.addAll(asts);

                    HashMap<String, Airspace> nasi = new HashMap<>();
                    HashMap<String, List<Airspace>> byKey = new HashMap<>();
                    for (Airspace a : all) {
                        nasi.put(a.getId(), a);
                        // Airspaces sharing a state key are grouped so that one stored state
                        // reaches all of them.
                        String key = a.overrideKey != null ? a.overrideKey : a.getId();
                        List<Airspace> s = byKey.get(key);
                        if (s == null) {
                            s = new ArrayList<>();
                            byKey.put(key, s);
                        }
                        s.add(a);
                    }

                    filterVisible(visible, all);
                    Collections.sort(visible, sorter);
                    update(visible, nasi);
                    // Stored states are applied to the same Airspace objects that update has just
                    // published.
                    applyStoredStates(byKey);
                }
            });
            t.start();

            // Posted right after the thread starts, before loading ends; update posts the event
            // again once the new data is in place.
            EventBus.getDefault().post(new AirspaceLoadedEvent());
        }
    }

    public synchronized Airspace getByIsoCode(String code) {
        if (code != null) {
            return airspacesByIsoCode.get(code);
        }
        return null;
    }

    /**
     * Replaces the whole stored object, so an airspace in AUTO, or one not in the visible list,
     * loses any earlier entry. The encoding mirrors applyStoredStates: false for 2, today's number
     * for 3, true for 4 and today's number negated for 5.
     */
    public synchronized void saveStates() {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(System.currentTimeMillis());
        int ymd = (rightNow.get(Calendar.YEAR) * 10000) + ((rightNow.get(Calendar.MONTH) + 1) * 100) + rightNow.get(Calendar.DAY_OF_MONTH);
        JsonObject states = new JsonObject();
        for (Airspace a : airspaces) {
            switch (a.alertState - 1) {
                case 1:
                    states.addProperty(a.overrideKey != null ? a.overrideKey : a.getId(), Boolean.FALSE);
                    break;
                case 2:
                    String id = a.overrideKey != null ? a.overrideKey : a.getId();
                    states.addProperty(id, ymd);
                    break;
                case 3:
                    states.addProperty(a.overrideKey != null ? a.overrideKey : a.getId(), Boolean.TRUE);
                    break;
                case 4:
                    String id2 = a.overrideKey != null ? a.overrideKey : a.getId();
                    states.addProperty(id2, -ymd);
                    break;
            }
        }

        AppConfig.airspaceStates.set(states);
    }

    public void update(ArrayList<Airspace> a, HashMap<String, Airspace> nasi) {
        // The index is built before taking the lock, so the lock is held only while the three
        // references are swapped and loading is cleared.
        SpatialIndex ntree = new SpatialIndex(a);
        synchronized (this) {
            this.airspaces = a;
            this.airspacesByIsoCode = nasi;
            this.tree = ntree;
            loading = false;
        }

        EventBus.getDefault().post(new AirspaceLoadedEvent());
    }

    public List searchBbox(BoundingBox bb) {
        SpatialIndex index = this.tree;
        double minX = bb.minX;
        // Only minX is checked; an infinite or NaN value returns Kotlin's shared empty list.
        if (Double.isInfinite(minX) || Double.isNaN(minX)) {
            return EmptyList.INSTANCE;
        }
        List<SpatialIndex.Entry> found = index.search(bb.minX, bb.minY, bb.maxX, bb.maxY);
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(found, 10));
        for (SpatialIndex.Entry entry : found) {
            list.add((Airspace) entry.value);
        }
        return list;
    }

    public ArrayList<Airspace> searchNear(double mdist, SensorsLocation loc) {
        PlanarPoint pos = loc.geoZone;
        SpatialIndex index = this.tree;
        double y = pos.y;
        // Half size of the search square in degrees
        double half = Geodesy.metersToLonDegrees(Geodesy.mercatorYToLat(y), mdist);
        double x = pos.x;
        // The same half-size, computed at the latitude of pos, is used on both axes, so the box is
        // square in planar units; the returned airspaces are not checked against mdist here.
        List<SpatialIndex.Entry> found = index.search(x - half, y - half, x + half, y + half);
        ArrayList<Airspace> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(found, 10));
        for (SpatialIndex.Entry entry : found) {
            list.add((Airspace) entry.value);
        }
        return list;
    }
}
