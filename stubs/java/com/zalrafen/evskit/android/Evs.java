// Stand-in for the EVS (Maverick glasses) SDK's entry point com.zalrafen.evskit.android.Evs, which
// is not served. Written from what BelraRo and the SDK parts in its tree call. There is no BLE
// link behind it: no glasses are ever connected, so the connection reports "not connected", no
// data channel exists (comm() is null) and what would be sent to the glasses is kept in the
// managers' state only (the screens shown, display and touch switches).
package com.zalrafen.evskit.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Evs {
    public static final String SDK_VERSION = "stand-in";

    /** The SDK's log, set by init (null before). */
    public static EvsLogger logger;

    private static Evs instance;
    private static boolean initialized;

    private final ConnectionManager connection = new ConnectionManager();
    private final DisplayManager display = new DisplayManager();
    private final InputManager input = new InputManager();
    private final ServicesManager services = new ServicesManager();
    private final EventsManager events = new EventsManager();
    private final ScreenManager screens = new ScreenManager();
    private final OtaManager ota = new OtaManager();
    private final Map<String, Object> addOns = new HashMap<>();
    private final List<Object> listeners = new ArrayList<>();

    private Evs() {
        addOns.put(DeveloperAddOn.NAME, new DeveloperAddOn());
    }

    public static synchronized Evs init(Context context) {
        Evs evs = instance();
        if (logger == null) {
            logger = new EvsLoggerImpl();
        }
        initialized = true;
        return evs;
    }

    public static synchronized boolean wasInitialized() {
        return initialized;
    }

    public static synchronized Evs instance() {
        if (instance == null) {
            instance = new Evs();
        }
        return instance;
    }

    /** The data channel to the connected glasses: none without glasses. */
    public static DataChannel comm() {
        return instance().connection.isConnected() ? new DataChannel() : null;
    }

    public String sdkVersion() {
        return SDK_VERSION;
    }

    public ConnectionManager connection() {
        return connection;
    }

    public DisplayManager display() {
        return display;
    }

    public InputManager input() {
        return input;
    }

    public ServicesManager services() {
        return services;
    }

    public EventsManager events() {
        return events;
    }

    public ScreenManager screens() {
        return screens;
    }

    public OtaManager ota() {
        return ota;
    }

    public synchronized void addListener(Object listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public synchronized void registerAddOn(String name, Object addOn) {
        addOns.put(name, addOn);
    }

    /** A registered add-on ("EVS_ADDON_DEVELOPER", "EVS_ADDON_TECH"...), or null. */
    public synchronized Object getAddOn(String name) {
        return addOns.get(name);
    }

    public Object getAddon(String name) {
        return getAddOn(name);
    }
}
