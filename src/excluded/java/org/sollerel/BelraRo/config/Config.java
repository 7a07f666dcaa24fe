/*
 * Keeps the app's settings in static getters and setters over the default SharedPreferences, along
 * with screen metrics and the widget page layouts. init must run once before any other call. It
 * fills the shared static state (prefs, assets, resources, gson, versionCode, keyPrefSet,
 * ScreenMetrics), creates storage directories and upgrades stored settings step by step from the
 * stored config version. Most getters read one key with a fixed default. The label getters find
 * the stored value in one resource array and return the text at the same index in a parallel
 * array. Page layouts live in private files, one per orientation, and load with several fallbacks
 * to defaults. exportConfig and importConfig move both layouts, the preferences listed in
 * preferenceTypes and the selected airspace channels through one ExportConfig.
 */
package org.sollerel.BelraRo.config;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.a.l;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.GpsSources;
import org.sollerel.BelraRo.GpsSources.GpsSourceType;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.Sensors.ExtSensorType;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.geo.GeoPoint;
import org.sollerel.BelraRo.airspace.webservice.AirspaceChannels;
import org.sollerel.BelraRo.airspace.webservice.AirwebService;
import org.sollerel.BelraRo.flight.FlightData;
import org.sollerel.BelraRo.flight.airspace.AirspaceTypes.AirspaceAlertLevel;
import org.sollerel.BelraRo.event.EventHub;
import org.sollerel.BelraRo.event.EventType;
import org.sollerel.BelraRo.navig.NavigationState;
import org.sollerel.BelraRo.theme.BlackTheme;
import org.sollerel.BelraRo.theme.Theme;
import org.sollerel.BelraRo.ui.ScreenConfig;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.Log;
import org.sollerel.BelraRo.util.SystemInfo;
import org.sollerel.BelraRo.util.TimeUtil;
import org.sollerel.BelraRo.util.Units;
import org.sollerel.BelraRo.util.ArrayUtil;
import org.sollerel.BelraRo.widget.DefaultWidgets;
import org.sollerel.BelraRo.widget.Widget;

public class Config {

    /**
     * Default SharedPreferences of the app, set by init. Every getter and setter here goes through
     * it, so calling one before init fails with a NullPointerException.
     */
    private static SharedPreferences prefs;
    private static AssetManager assets;
    /**
     * Resources from the context returned by BaseActivity.wrapContext in init. All label lookups
     * and getResourceString use this instance rather than the caller's context.
     */
    private static Resources resources;
    /**
     * Created first in init, because the version 68 migration stores quick messages and already
     * needs it.
     */
    private static com.google.a.f gson;
    /**
     * Package version code read in init, or -1 when the lookup fails. saveConfigVersion and
     * resetToDefaults store this value as App.Config.Version.
     */
    private static int versionCode;
    /**
     * Set form of keyPrefs, built in init so that isKeyPref is a hash lookup.
     */
    private static HashSet<String> keyPrefSet;
    /**
     * Enum names stored as strings. The getters fall back to these when the stored text is not a
     * valid constant name.
     */
    private static final String defaultGpsSource = GpsSourceType.SENSOR.name();
    private static final String defaultExtSensor = ExtSensorType.SENSOR_NONE.name();
    private static final LandingDetection defaultLandingDetection = LandingDetection.LANDING_AUTOMATIC;

    /**
     * Display measurements filled in init and partly refreshed by applyScreenOrientation. The
     * fields are static, so every reader sees the last values written.
     */
    public static class ScreenMetrics {
        /**
         * Pixels per density-independent pixel, from applyDimension for 1 dip; at 320 dpi this is
         * 2.0.
         */
        public static float density;
        public static float densityDpi;
        public static float pxPerMm; // pixels per 1mm
        /**
         * Equals pxPerMm on screens with a diagonal up to 127 mm. On larger screens it grows by
         * half of the extra size ratio; see the worked example in init.
         */
        public static float effectiveDensity;
        /**
         * Set in init and again on each applyScreenOrientation, so after a rotation these follow
         * the current orientation.
         */
        public static int widthPx;
        public static int heightPx;
    }

    /**
     * Waypoint source selection as stored under Navigation.WaypointFiles. The fields are final, so
     * a change means building a new instance and passing it to setWaypointFiles.
     */
    public static class WaypointFiles implements DontObfuscate {
        public enum SortBy implements DontObfuscate {
            NAME, DISTANCE;
        }

        public final boolean takeoffs;
        public final boolean cities;
        public final List<String> files;
        public final SortBy sortBy;

        /**
         * Sort order defaults to NAME.
         */
        public WaypointFiles(boolean takeoffs, boolean cities, List<String> files) {
            this(takeoffs, cities, files, SortBy.NAME);
        }

        public WaypointFiles(boolean takeoffs, boolean cities, List<String> files, SortBy sortBy) {
            this.takeoffs = takeoffs;
            this.cities = cities;
            this.files = files;
            this.sortBy = sortBy;
        }
    }

    /**
     * Keys and value types that exportConfig copies out and importConfig writes back. Stored
     * preferences not listed here never take part, such as Livetrack.QuickMessages,
     * Testing.GPSSource and the _temp and Devel keys. A new preference must be listed with the
     * type its setter uses; an unlisted key is ignored, and a value whose type doesn't match is
     * logged and skipped on import.
     */
    private static final HashMap<String, Type> preferenceTypes = new HashMap<String, Type>() {{
        put("Display.Language", String.class);
        put("Display.Fullscreen", Boolean.class);
        put("Display.Theme", String.class);
        put("Display.Orientation", String.class);
        put("Display.RepaintInterval", String.class);

        put("Pilot.Name", String.class);
        put("Glider.FAIClass", String.class);
        put("Glider.Name", String.class);
        put("Glider.Ctg", String.class);
        put("Glider.TrimSpeed", Float.class);
        put("Glider.GoalGlideRatio", Float.class);

        put("Testing.Log", Boolean.class);
        put("Testing.ExternalSensorLog", Boolean.class);
        put("Testing.InternalSensorLog", Boolean.class);

        put("Contest.TriangleClosing", Float.class);
        put("Contest.CoefVP5", Float.class);
        put("Contest.CoefPT", Float.class);
        put("Contest.CoefFT", Float.class);

        put("Keys.NextPage", Integer.class);
        put("Keys.PreviousPage", Integer.class);
        put("Keys.ZoomIn", Integer.class);
        put("Keys.ZoomOut", Integer.class);
        put("Keys.PrevWaypoint", Integer.class);
        put("Keys.NextWaypoint", Integer.class);
        put("Keys.EnterPan", Integer.class);

        put("Tweak.BlockKeys", Boolean.class);
        put("Tweak.VolumeUp", Boolean.class);
        put("Tweak.MasterSyncAutoOff", Boolean.class);
        put("Tweak.MutePhone", Boolean.class);
        put("Tweak.KeepDisplayOn", Boolean.class);

        put("EventMapping", String.class);

        // For keys typed l.class, exportConfig passes the stored string through gson and exports
        // the result in its place. importConfig accepts either a string or another value for these
        // keys.
        put("Navigation.State", l.class);
        put("Navigation.WaypointFiles", l.class);
        put("Airspace.Files", String.class);
        put("Airspace.State", l.class);

        put("Sensors.USB.Baudrate", String.class);
        put("Sensors.Network.Port", String.class);

        put("Sensors.ExternalGPS", Boolean.class);
        put("Sensors.InternalBarometer", Boolean.class);
        put("Sensors.ExternalBarometer", Boolean.class);
        put("Sensors.Barometer.LowPassFilterWeight", Float.class);
        put("Sensors.Bluetooth.Address", String.class);
        put("Sensors.Bluetooth.Name", String.class);
        put("Sensors.Bluetooth.Type", Integer.class);

        put("Sensors.AcousticVario.Volume", Integer.class);
        put("Sensors.AcousticVario.Enabled", Boolean.class);
        put("Sensors.AcousticVario.BeepLimit", Float.class);
        put("Sensors.AcousticVario.BueeLimit", Float.class);
        put("Sensors.AcousticVario.Averaging", Float.class);
        put("Sensors.AcousticVario.LongAveraging", Float.class);
        put("Sensors.AcousticVario.MuteWhenLanded", Boolean.class);
        put("Sensors.AcousticVario.WeakLiftVolume", Integer.class);
        put("Sensors.AcousticVario.AvgLift", Boolean.class);
        put("Sensors.ExtType", String.class);

        put("Unit.Distance", String.class);
        put("Unit.CompetitionDistance", String.class);
        put("Unit.Altitude", String.class);
        put("Unit.AirspaceAltitude", String.class);
        put("Unit.Speed", String.class);
        put("Unit.WindSpeed", String.class);
        put("Unit.VerticalSpeed", String.class);

        put("Sound.BatteryLevel", Boolean.class);
        put("Sound.BatteryDCharge", Boolean.class);
        put("Sound.GpsOK", Boolean.class);
        put("Sound.BtOK", Boolean.class);
        put("Sound.BtKO", Boolean.class);
        put("Sound.Takeoff", Boolean.class);
        put("Sound.Landing", Boolean.class);
        put("Sound.CompSSSCrossed", Boolean.class);
        put("Sound.CompTurnpointCrossed", Boolean.class);
        put("Sound.CompESSCrossed", Boolean.class);
        put("Sound.CompGoalCrossed", Boolean.class);
        put("Sound.AirspaceCrossed", Boolean.class);
        put("Sound.AirspaceRedWarn", Boolean.class);
        put("Sound.AirspaceOrangeWarn", Boolean.class);
        put("Sound.LivetrackMessage", Boolean.class);
        put("Sound.ButtonClick", Boolean.class);

        // The key text must match the one in getMaxDiscoverDistance and setMaxDiscoverDistance
        // character for character, spelling included.
        put("Airspace.MaxDiscoverDistnace", Integer.class);
        put("Airspace.SharktoothBorderEnabled", Boolean.class);
        put("Airspace.SharktoothBorderZoom", Integer.class);
        put("Airspace.LabelsAlways", Boolean.class);
        put("Airspace.LabelsForTemporaryAlways", Boolean.class);
        put("Airspace.LabelsSkipAMSL", Boolean.class);
        put("Airspace.LabelsZoom", Integer.class);

        put("Airspace.ShootEventOrange", Boolean.class);
        put("Airspace.ShootEventRed", Boolean.class);
        put("Airspace.ShootEventInside", Boolean.class);
        put("Airspace.EventLabelOrange", Boolean.class);
        put("Airspace.EventLabelRed", Boolean.class);
        put("Airspace.EventLabelInside", Boolean.class);
        put("Airspace.EventSuppressionOrange", Integer.class);
        put("Airspace.EventSuppressionRed", Integer.class);
        put("Airspace.EventSuppressionInside", Integer.class);

        put("Livetrack.Enabled", Boolean.class);
        put("Livetrack.ClaimContest", Boolean.class);

        put("LandingDetectionType", String.class);

        put("TakeoffSpeed", Float.class);

        put("Mapsforge.MapFiles", String.class);
        put("Mapsforge.ThemeFile", String.class);
    }};

    /**
     * Preference names of the actions that can be bound to hardware key codes. A stored code of -1
     * means unbound.
     */
    public static final String keyPrefs[] = {"Keys.NextPage", "Keys.PreviousPage",
            "Keys.ZoomIn", "Keys.ZoomOut", "Keys.EnterPan", "Keys.PrevWaypoint",
            "Keys.NextWaypoint"};
    /**
     * Makes init run once per process. Later calls return at once, even when given a different
     * context.
     */
    private static boolean initialized = false;

    /**
     * Order matters here. gson and prefs must exist before the migrations, and resources must be
     * set before the version 68 step, which reads resource strings for the default quick messages.
     */
    public static void init(Context context) {
        if (initialized)
            return;
        initialized = true;

        gson = new com.google.a.f();

        try {
            // On failure versionCode is -1 and init carries on.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.severe("Cannot get version code");
            versionCode = -1;
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assets = context.getAssets();
        keyPrefSet = new HashSet<String>(Arrays.asList(keyPrefs));

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Config.ScreenMetrics.density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, dm);
        Config.ScreenMetrics.densityDpi = dm.densityDpi;
        // 25.4 mm per inch, so 320 dpi gives about 12.6 px per mm.
        Config.ScreenMetrics.pxPerMm = Config.ScreenMetrics.densityDpi / 25.4f;
        ScreenMetrics.widthPx = dm.widthPixels;
        ScreenMetrics.heightPx = dm.heightPixels;

        // Screen diagonal in pixels, rounded up; a 1080 x 1920 screen gives ceil(2202.9) = 2203.
        int diagPx = (int) Math.ceil(Math.sqrt(
                Config.ScreenMetrics.widthPx * Config.ScreenMetrics.widthPx + Config.ScreenMetrics.heightPx
                        * Config.ScreenMetrics.heightPx));
        // 127 mm is a 5 inch diagonal. At 320 dpi the limit is 127 * 12.598 = 1600 px, and screens
        // at or below it keep the physical density.
        if (diagPx <= 127 * Config.ScreenMetrics.pxPerMm) {
            Config.ScreenMetrics.effectiveDensity = Config.ScreenMetrics.pxPerMm;
        } else {
            // Example: 2203 / 1600 = 1.377, so effectiveDensity = 12.598 + 12.598 * 0.377 / 2,
            // about 14.97. Only half of the extra size is added.
            float mult = (float) diagPx / (127 * Config.ScreenMetrics.pxPerMm);
            Config.ScreenMetrics.effectiveDensity = Config.ScreenMetrics.pxPerMm + Config.ScreenMetrics.pxPerMm * (mult - 1) / 2;
        }

        // Directories are created on every process start, before any file is read.
        Config.ensureStorageDirs(context);

        resources = BaseActivity.wrapContext(context, false).getResources();

        // Migrations run only when a config version is stored. Each block applies to any stored
        // version below its threshold, in file order. An install stored at 50 therefore runs the
        // blocks for 51, 53, 55 and every later one, and later blocks may overwrite keys set by
        // earlier ones. The stored version itself is not changed here.
        if (!isFreshInstall()) {
            int configV = getConfigVersion();

            // Below 12 the contest and trim values were stored as strings. They are read, parsed
            // and written back as floats, and Glider.GoalGlideRatio is added with 9.
            if (configV < 12) {
                try {
                    float gliderTrimSpeed;
                    try {
                        // A missing key reads as an empty string, which fails to parse and selects
                        // the default, here 38.
                        gliderTrimSpeed = Float.parseFloat(prefs.getString("Glider.TrimSpeed", ""));
                    } catch (NumberFormatException e) {
                        gliderTrimSpeed = 38.0f;
                    }

                    float triangleClosing;
                    try {
                        triangleClosing = Float.parseFloat(prefs.getString("Contest.TriangleClosing", ""));
                    } catch (NumberFormatException e) {
                        triangleClosing = 20.0f;
                    }

                    float coefVP5;
                    try {
                        coefVP5 = Float.parseFloat(prefs.getString("Contest.CoefVP5", ""));
                    } catch (NumberFormatException e) {
                        coefVP5 = 1.0f;
                    }

                    float coefPT;
                    try {
                        coefPT = Float.parseFloat(prefs.getString("Contest.CoefPT", ""));
                    } catch (NumberFormatException e) {
                        coefPT = 1.2f;
                    }

                    float coefFT;
                    try {
                        coefFT = Float.parseFloat(prefs.getString("Contest.CoefFT", ""));
                    } catch (NumberFormatException e) {
                        coefFT = 1.4f;
                    }

                    // Each key is removed and then put in the same editor; the later put replaces
                    // the queued removal, so the key ends up holding the float.
                    Editor ed = prefs.edit();
                    ed.remove("Contest.CoefPT");
                    ed.remove("Contest.CoefFT");
                    ed.remove("Contest.CoefVP5");
                    ed.remove("Contest.TriangleClosing");
                    ed.remove("Glider.TrimSpeed");

                    ed.putFloat("Contest.CoefPT", coefPT);
                    ed.putFloat("Contest.CoefFT", coefFT);
                    ed.putFloat("Contest.CoefVP5", coefVP5);
                    ed.putFloat("Contest.TriangleClosing", triangleClosing);
                    ed.putFloat("Glider.TrimSpeed", gliderTrimSpeed);
                    ed.putFloat("Glider.GoalGlideRatio", 9.0f);
                    ed.apply();
                } catch (ClassCastException e) {
                    Log.warning(e);
                }

                try {
                    // Deletes the old layout file from the app's private files; any failure is
                    // ignored.
                    context.deleteFile("layout");
                } catch (Throwable e) {
                }
            }

            if (configV < 19) {
                // Update repaint interval
                Editor ed = prefs.edit();
                ed.putString("Display.RepaintInterval", "500");
                ed.apply();
            }

            // Sets these sensor and acoustic vario values unconditionally, replacing whatever was
            // stored for these keys.
            if (configV < 25) {
                Editor ed = prefs.edit();
                ed.putBoolean("Sensors.InternalBarometer", true);
                ed.putBoolean("Sensors.ExternalGPS", false);
                ed.putInt("Sensors.AcousticVario.Volume", 100);
                ed.putFloat("Sensors.AcousticVario.BeepLimit", 0.2f);
                ed.putFloat("Sensors.AcousticVario.BueeLimit", 2.0f);
                ed.putFloat("Sensors.AcousticVario.Averaging", 0.2f);
                ed.apply();
            }

            if (configV < 27) {
                // Reads the legacy boolean key Sensors.AcousticVario. The volume is reset only
                // where that key was on.
                if (prefs.getBoolean("Sensors.AcousticVario", false)) {
                    // Enabled, reset volume to default (100)
                    Editor ed = prefs.edit();
                    ed.putInt("Sensors.AcousticVario.Volume", 100);
                    ed.apply();
                }
            }

            if (configV < 28) {
                Editor ed = prefs.edit();
                ed.putBoolean("Tweak.VolumeUp", true);
                ed.apply();
            }

            // Adds the sound and airspace event settings with the same values resetToDefaults
            // writes.
            if (configV < 49) {
                Editor ed = prefs.edit();
                ed.putBoolean("Sound.BatteryLevel", true);
                ed.putBoolean("Sound.BatteryDCharge", true);
                ed.putBoolean("Sound.GpsOK", true);
                ed.putBoolean("Sound.BtOK", true);
                ed.putBoolean("Sound.BtKO", true);
                ed.putBoolean("Sound.Takeoff", true);
                ed.putBoolean("Sound.Landing", true);
                ed.putBoolean("Sound.CompSSSCrossed", true);
                ed.putBoolean("Sound.CompTurnpointCrossed", true);
                ed.putBoolean("Sound.CompESSCrossed", true);
                ed.putBoolean("Sound.CompGoalCrossed", true);
                ed.putBoolean("Sound.AirspaceCrossed", true);
                ed.putBoolean("Sound.AirspaceRedWarn", true);
                ed.putBoolean("Sound.AirspaceOrangeWarn", true);
                ed.putBoolean("Sound.LivetrackMessage", true);
                ed.putInt("Airspace.MaxDiscoverDistnace", 10000);
                ed.putBoolean("Airspace.SharktoothBorderEnabled", true);
                ed.putInt("Airspace.SharktoothBorderZoom", 27);
                ed.putBoolean("Airspace.ShootEventOrange", false);
                ed.putBoolean("Airspace.ShootEventRed", true);
                ed.putBoolean("Airspace.ShootEventInside", true);
                ed.putBoolean("Airspace.EventLabelOrange", false);
                ed.putBoolean("Airspace.EventLabelRed", true);
                ed.putBoolean("Airspace.EventLabelInside", true);
                ed.putInt("Airspace.EventSuppressionOrange", 10000);
                ed.putInt("Airspace.EventSuppressionRed", 10000);
                ed.putInt("Airspace.EventSuppressionInside", 10000);
                ed.apply();
            }

            if (configV < 51) {
                Editor ed = prefs.edit();
                ed.putBoolean("Airspace.LabelsAlways", false);
                ed.putBoolean("Airspace.LabelsForTemporaryAlways", true);
                ed.putInt("Airspace.LabelsZoom", 21);
                ed.apply();
            }

            if (configV < 53) {
                Editor ed = prefs.edit();
                // The external barometer is switched on only when a Bluetooth address is stored,
                // meaning the address differs from the empty default.
                ed.putBoolean("Sensors.ExternalBarometer", !getBluetoothAddress().equals(""));
                ed.apply();
            }

            if (configV < 55) {
                Editor ed = prefs.edit();
                // A legacy Sensors.Gps value of BT_GPS maps to the Bluetooth external sensor with
                // external GPS on. Any other value maps to the default external sensor with
                // external GPS off.
                if (prefs.getString("Sensors.Gps", "").equals("BT_GPS")) {
                    ed.putString("Sensors.ExtType", ExtSensorType.SENSOR_BT.name());
                    ed.putBoolean("Sensors.ExternalGPS", true);
                } else {
                    ed.putString("Sensors.ExtType", defaultExtSensor);
                    ed.putBoolean("Sensors.ExternalGPS", false);
                }
                ed.apply();
            }

            if (configV < 64) {
                Editor ed = prefs.edit();
                ed.putBoolean("Tweak.MasterSyncAutoOff", false);
                ed.putBoolean("Tweak.MutePhone", false);
                ed.putBoolean("Livetrack.Enabled", false);
                ed.putBoolean("Livetrack.ClaimContest", true);
                ed.putBoolean("Sound.LivetrackMessage", true);
                ed.apply();
            }

            if (configV < 65) {
                Editor ed = prefs.edit();
                // A legacy ManualLandingConfirmation of true becomes LANDING_MANUAL, otherwise
                // LANDING_AUTOMATIC, stored by enum name.
                boolean manual = prefs.getBoolean("ManualLandingConfirmation", false);
                if (manual) {
                    ed.putString("LandingDetectionType", LandingDetection.LANDING_MANUAL.toString());
                } else {
                    ed.putString("LandingDetectionType", LandingDetection.LANDING_AUTOMATIC.toString());
                }
                ed.apply();
            }

            if (configV < 68) {
                // Replaces any stored quick messages with the default entries. This needs gson and
                // resources, which are set earlier in init.
                setQuickMessages(defaultQuickMessages());
            }

            if (configV < 73) {
                Editor ed = prefs.edit();
                ed.putBoolean("Tweak.DisableNotif", false);
                ed.apply();
            }

            if (configV < 79) {
                Editor ed = prefs.edit();
                ed.putString("Sensors.Network.Port", "10110");
                ed.apply();
            }

            if (configV < 81) {
                Editor ed = prefs.edit();
                ed.putBoolean("Tweak.KeepDisplayOn", true);
                ed.apply();
            }

            // Adds the newer acoustic vario settings with the same defaults as resetToDefaults.
            if (configV < 70213) {
                Editor ed = prefs.edit();
                ed.putBoolean("Sensors.AcousticVario.MuteWhenLanded", false);
                ed.putInt("Sensors.AcousticVario.WeakLiftVolume", 100);
                ed.putBoolean("Sensors.AcousticVario.AvgLift", true);
                ed.putFloat("Sensors.AcousticVario.LongAveraging", 10.0f);
                ed.apply();
            }

            if (configV < 70214) {
                Editor ed = prefs.edit();
                // A volume of 0, or a missing key, meant the vario was off. That becomes Enabled
                // false with the volume restored to 100; any other volume becomes Enabled true.
                if (prefs.getInt("Sensors.AcousticVario.Volume", 0) == 0) {
                    // Use more explicit variable for disabling acoustic vario
                    ed.putBoolean("Sensors.AcousticVario.Enabled", false);
                    ed.putInt("Sensors.AcousticVario.Volume", 100);
                } else {
                    ed.putBoolean("Sensors.AcousticVario.Enabled", true);
                }
                ed.putBoolean("Sensors.AcousticVario.AvgLift", true);
                ed.putBoolean("Sound.ButtonClick", true);
                ed.apply();
            }

        }

        // Runs on every start, fresh installs included, so an IGC replay source is dropped unless
        // Devel.RememberIGCReplay is set.
        resetSensorSourceForIgc();

        // Reload comes last, after the migrations have written their values.
        EventHub.reload();
    }

    public static File getAdvertCacheDir(Context context) {
        // Subdirectory of the app cache; ensureStorageDirs creates it.
        return new File(context.getCacheDir(), "advert");
    }

    /**
     * Creates the cache directory, then the app folders on external storage, but only while that
     * storage is mounted. Existing folders are left alone, and any exception is logged rather than
     * thrown.
     */
    public static void ensureStorageDirs(Context context) {
        try {
            getAdvertCacheDir(context).mkdirs();
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                (new File(Environment.getExternalStorageDirectory(), "BelraRo/Waypoints")).mkdirs();
                (new File(Environment.getExternalStorageDirectory(), "BelraRo/Airspaces")).mkdirs();
                (new File(Environment.getExternalStorageDirectory(), "BelraRo/Map/RoadMap")).mkdirs();
                (new File(Environment.getExternalStorageDirectory(), "BelraRo/Tasks")).mkdirs();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Both texts come from resources, so init must have set resources before this runs.
     */
    private static ArrayList<String> defaultQuickMessages() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.add(getResourceString(R.string.dlgYes));
        ret.add(getResourceString(R.string.dlgNo));
        return ret;
    }

    /**
     * Switches the GPS source back to SENSOR only when it is IGC and Devel.RememberIGCReplay is
     * off. Other sources are left as stored.
     */
    private static void resetSensorSourceForIgc() {
        if (!isRememberIgcReplay() && getGpsSource() == GpsSourceType.IGC) {
            setGpsSource(GpsSourceType.SENSOR);
        }
    }

    /**
     * Same rule as at start-up, callable from other classes.
     */
    public static void applyGpsSourceRules() {
        resetSensorSourceForIgc();
    }

    public static void setQuickMessages(List<String> messages) {
        Editor ed = prefs.edit();
        // The list is passed to gson.b and the returned string is stored; getQuickMessages reads
        // the same key.
        ed.putString("Livetrack.QuickMessages", gson.b(messages));
        ed.apply();
    }

    public static ArrayList<String> getQuickMessages() {
        // A missing key reads as an empty string. When gson returns null, an empty list is
        // returned. Both paths build a new ArrayList, so callers may change the result.
        String s = prefs.getString("Livetrack.QuickMessages", "");
        String[] quickMessages = gson.a(s, String[].class);
        if (quickMessages != null)
            return new ArrayList<String>(Arrays.asList(quickMessages));
        else
            return new ArrayList<String>();
    }

    public static WaypointFiles getWaypointFiles() {
        String strFiles = prefs.getString("Navigation.WaypointFiles", "");
        WaypointFiles files = null;

        // A plain JSON array holds only the file names
        if (strFiles.length() >= 1 && strFiles.charAt(0) == '[') {
            // The stored value has two forms, told apart by the first character. Text starting
            // with '[' holds only file names and yields takeoffs and cities false with NAME order.
            // Anything else, the empty string included, takes the object route below.
            String[] oldFileList = gson.a(strFiles, String[].class);
            files = new WaypointFiles(false, false, Arrays.asList(oldFileList));
        } else {
            try {
                // An exception here is logged and treated like a null result.
                files = gson.a(strFiles, WaypointFiles.class);
            } catch (Exception e) {
                Log.error("Error while getting waypoint files cfg", e);
            }

            // Falls back to an empty selection, so callers never get null.
            if (files == null) {
                files = new WaypointFiles(false, false, new ArrayList<String>());
            }
        }
        return files;
    }

    public static void setWaypointFiles(WaypointFiles files) {
        Editor ed = prefs.edit();
        ed.putString("Navigation.WaypointFiles", gson.b(files));
        ed.apply();
    }

    /**
     * Never returns null; a null result for the stored text becomes an empty array.
     */
    public static String[] getAirspaceFiles() {
        String s = prefs.getString("Airspace.Files", "");
        String[] files = gson.a(s, String[].class);
        return (files == null) ? (new String[0]) : files;
    }

    public static void setAirspaceFiles(String[] airspaceFiles) {
        Editor ed = prefs.edit();
        ed.putString("Airspace.Files", gson.b(airspaceFiles));
        ed.apply();
    }

    /**
     * Any failure while reading is logged and gives a new com.google.a.o. So does a null result or
     * one whose j() is false, so callers always get an object back.
     */
    public static com.google.a.o getAirspaceState() {
        try {
            String json = prefs.getString("Airspace.State", "");
            l e = new com.google.a.q().a(json);
            return e == null || !e.j() ? new com.google.a.o() : e.m();
        } catch (Throwable e) {
            Log.warning("Cannot load airspaces");
            return new com.google.a.o();
        }
    }

    /**
     * On failure the error is logged and the stored state stays as it was.
     */
    public static void setAirspaceState(com.google.a.o state) {
        try {
            String json = gson.a(state);
            Editor ed = prefs.edit();
            ed.putString("Airspace.State", json);
            ed.apply();
        } catch (Throwable e) {
            Log.error("Cannot save airspace state", e);
        }
    }

    /**
     * Returns the Resources set in init, not the caller's; null before init.
     */
    public static Resources getResources2() {
        return resources;
    }

    public static AssetManager getAssets() {
        return assets;
    }

    /**
     * Uses the Resources from init, so the text follows that context rather than the calling
     * activity.
     */
    public static String getResourceString(int resID) {
        return resources.getString(resID);
    }

    /// Default key prefs code
    public static boolean isKeyPref(String key) {
        return keyPrefSet.contains(key);
    }

    /**
     * Checks every key action. Example: with ZoomIn stored as 24, isKeyCodeBound(24) is true.
     * Passing -1 gives true whenever any action is unbound, because unbound actions read as -1.
     */
    public static boolean isKeyCodeBound(int keyCode) {
        for (String p : keyPrefs) {
            if (getKeyCode(p) == keyCode)
                return true;
        }
        return false;
    }

    public static int getKeyCode(String key) {
        return prefs.getInt(key, -1);
    }

    /**
     * Binding a code moves it: any action already holding that code is cleared to -1 in the same
     * edit, so each code other than -1 stays on a single action. Example: with NextPage on 24,
     * setKeyCode for ZoomIn with 24 leaves NextPage at -1 and ZoomIn at 24. If key itself already
     * held the code, the final putInt replaces the -1 queued in the loop.
     */
    public static void setKeyCode(String key, int code) {
        Editor ed = prefs.edit();
        // Unbinding with -1 skips the loop, because any number of actions may be unbound at once.
        if (code != -1)
            for (String p : keyPrefs) {
                if (getKeyCode(p) == code)
                    ed.putInt(p, -1);
            }
        ed.putInt(key, code);
        ed.apply();
    }

    /**
     * True when any key action holds the special code -2.
     */
    public static boolean hasSpecialKeyBinding() {
        for (String p : keyPrefs) {
            if (getKeyCode(p) == -2)
                return true;
        }
        return false;
    }

    /**
     * Not listed in keyPrefs or preferenceTypes, so key binding checks, export and import all skip
     * it.
     */
    public static boolean isProximityScreenOn() {
        return prefs.getBoolean("Keys.ProximityScreenOn", false);
    }

    public static int getEnterPanKey() {
        return prefs.getInt("Keys.EnterPan", -1);
    }

    public static int getNextPageKey() {
        return prefs.getInt("Keys.NextPage", -1);
    }

    public static int getPreviousPageKey() {
        return prefs.getInt("Keys.PreviousPage", -1);
    }

    public static int getZoomInKey() {
        return prefs.getInt("Keys.ZoomIn", -1);
    }

    public static int getZoomOutKey() {
        return prefs.getInt("Keys.ZoomOut", -1);
    }

    public static int getPrevWaypointKey() {
        return prefs.getInt("Keys.PrevWaypoint", -1);
    }

    public static int getNextWaypointKey() {
        return prefs.getInt("Keys.NextWaypoint", -1);
    }

    public static String getEventMapping() {
        return prefs.getString("EventMapping", "");
    }

    public static void setEventMapping(String eventMapping) {
        Editor ed = prefs.edit();
        ed.putString("EventMapping", eventMapping);
        ed.apply();
    }

    /**
     * Key blocking counts as active when Tweak.BlockKeys is on, or when Back is bound to a page or
     * zoom action. Waypoint and pan bindings are not checked.
     */
    public static boolean isKeyBlockingActive() {
        if (Config.isBlockKeys())
            return true;
        if ((Config.getNextPageKey() == KeyEvent.KEYCODE_BACK)
                || (Config.getPreviousPageKey() == KeyEvent.KEYCODE_BACK)
                || (Config.getZoomInKey() == KeyEvent.KEYCODE_BACK)
                || (Config.getZoomOutKey() == KeyEvent.KEYCODE_BACK))
            return true;
        return false;
    }

    public static void applyWindowSettings(Activity activity) {
        // Hardware volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        applyFullscreen(activity);
        applyKeepDisplayOn(activity);
        applyScreenOrientation(activity);
        applyBrightness(activity);
    }

    public static void applyOrientation(Activity activity) {
        applyScreenOrientation(activity);
    }

    /**
     * Reads the default preferences through the application context, with true as the default. A
     * failure is logged, not thrown.
     */
    public static void applyKeepDisplayOn(Activity activity) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        try {
            Window w = activity.getWindow();
            if (p.getBoolean("Tweak.KeepDisplayOn", true)) {
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Fullscreen defaults to true. FLAG_SHOW_WHEN_LOCKED is added either way, so the window can
     * show over the lock screen whether or not it is fullscreen.
     */
    private static void applyFullscreen(Activity activity) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        try {
            Window w = activity.getWindow();
            if (p.getBoolean("Display.Fullscreen", true)) {
                w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    private static void applyBrightness(Activity activity) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // getBrightness returns -1 when no brightness is set, and a negative screenBrightness
            // leaves the window at the system brightness.
            lp.screenBrightness = Config.getBrightness();
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Returns true when the requested fixed orientation differs from the current one, judged from
     * the display size; SENSOR and unknown values return false. Example: PORTRAIT while width 1920
     * exceeds height 1080 gives true.
     */
    private static boolean applyScreenOrientation(Activity activity) {
        String displayOrientation = getDisplayOrientation();
        // Takes the metrics from the Resources set in init and refreshes the ScreenMetrics width
        // and height before deciding.
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Config.ScreenMetrics.widthPx = metrics.widthPixels;
        Config.ScreenMetrics.heightPx = metrics.heightPixels;
        boolean isCurrentLandscape = (metrics.widthPixels > metrics.heightPixels);

        if (displayOrientation.equals("SENSOR")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            return false;
        } else if (displayOrientation.equals("LANDSCAPE")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return !isCurrentLandscape; // true if the current orientation differs
        } else if (displayOrientation.equals("PORTRAIT")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return isCurrentLandscape; // true if the current orientation differs
        } else if (displayOrientation.equals("REVERSE_LANDSCAPE")) {
            // A reverse orientation falls back to the plain one if the request throws.
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } catch (Throwable e) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            return !isCurrentLandscape; // true if the current orientation differs
        } else if (displayOrientation.equals("REVERSE_PORTRAIT")) {
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } catch (Throwable e) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return isCurrentLandscape; // true if the current orientation differs
        } else {
            // Any stored value outside the five handled names leaves the requested orientation
            // unchanged.
            Log.severe("Invalid displayOrientation value: " + displayOrientation + ". You should never see this!");
            return false;
        }
    }

    // Preferences getters/setters
    public static String getPilotName() {
        return prefs.getString("Pilot.Name", "");
    }

    public static void setPilotName(String name) {
        Editor ed = prefs.edit();
        ed.putString("Pilot.Name", name);
        ed.apply();
    }

    public static String getGliderName() {
        return prefs.getString("Glider.Name", "");
    }

    public static String getGliderCategory() {
        return prefs.getString("Glider.Ctg", "");
    }

    public static void setGliderCategory(String ctg) {
        Editor ed = prefs.edit();
        ed.putString("Glider.Ctg", ctg);
        ed.apply();
    }

    public static String getSolleRelUsername() {
        return prefs.getString("SolleRel.Username", "");
    }

    public static String getSolleRelPassword() {
        return prefs.getString("SolleRel.Password", "");
    }

    public static void setSolleRelUsername(String username) {
        Editor ed = prefs.edit();
        ed.putString("SolleRel.Username", username);
        ed.apply();
    }

    public static void setSolleRelPassword(String password) {
        Editor ed = prefs.edit();
        ed.putString("SolleRel.Password", password);
        ed.apply();
    }

    public static String getSolleRelAuthToken() {
        return prefs.getString("SolleRel.AuthToken", "");
    }

    public static void setSolleRelAuthToken(String token) {
        Editor ed = prefs.edit();
        ed.putString("SolleRel.AuthToken", token);
        ed.apply();
    }

    /**
     * Holds a value text from prefGliderFAIClassValues; the default is "3".
     */
    public static String getGliderFaiClass() {
        return prefs.getString("Glider.FAIClass", "3");
    }

    /**
     * Position of the stored value in prefGliderFAIClassValues, or -1 when it is absent. That
     * position indexes the parallel prefGliderFAIClass labels.
     */
    public static int getGliderFaiClassIndex() {
        String cls = getGliderFaiClass();
        final String[] vals = resources.getStringArray(R.array.prefGliderFAIClassValues);
        for (int i = 0; i < vals.length; i++)
            if (vals[i].equals(cls))
                return i;
        return -1;
    }

    /**
     * Example: a stored value at position 2 of the values array returns entry 2 of
     * prefGliderFAIClass; -1 gives an empty string.
     */
    public static String getGliderFaiClassLabel() {
        final int cls = getGliderFaiClassIndex();
        return (cls >= 0) ? resources.getStringArray(R.array.prefGliderFAIClass)[cls] : "";
    }

    /**
     * As in the other label getters, the value and label arrays must stay parallel in length and
     * order. Otherwise the wrong label shows, or the lookup runs past the end of the label array.
     */
    public static String getGliderCtgLabel() {
        String ctg = prefs.getString("Glider.Ctg", "");
        final String[] vals = resources.getStringArray(R.array.prefGliderCtgValues);
        for (int i = 0; i < vals.length; i++)
            if (vals[i].equals(ctg))
                return resources.getStringArray(R.array.prefGliderCtg)[i];
        return "";
    }

    /**
     * Stored as text. Any parse failure, an empty string for example, gives 500.
     */
    public static int getRepaintInterval() {
        try {
            return Integer.parseInt(prefs.getString("Display.RepaintInterval", "500"));
        } catch (Throwable e) {
            return 500;
        }
    }

    /**
     * Compares the raw stored text, so a value missing from prefDisplayRepaintIntervalValues gives
     * an empty label even when getRepaintInterval can parse it.
     */
    public static String getRepaintIntervalLabel() {
        String intervalValue = prefs.getString("Display.RepaintInterval", "500");
        final String[] vals = resources.getStringArray(R.array.prefDisplayRepaintIntervalValues);
        for (int i = 0; i < vals.length; i++)
            if (vals[i].equals(intervalValue))
                return resources.getStringArray(R.array.prefDisplayRepaintIntervalTexts)[i];
        return "";
    }

    /**
     * Expected to be one of the names handled in applyScreenOrientation; the default is PORTRAIT.
     */
    public static String getDisplayOrientation() {
        return prefs.getString("Display.Orientation", "PORTRAIT");
    }

    public static String getDisplayOrientationLabel() {
        String orientation = getDisplayOrientation();
        final String[] vals = resources.getStringArray(R.array.prefOrientationValues);
        for (int i = 0; i < vals.length; i++)
            if (vals[i].equals(orientation))
                return resources.getStringArray(R.array.prefOrientation)[i];
        return "";
    }

    public static String getLanguage() {
        return prefs.getString("Display.Language", "");
    }

    public static String getLanguageLabel() {
        String language = getLanguage();
        final String[] vals = resources.getStringArray(R.array.prefLanguageValues);
        for (int i = 0; i < vals.length; i++)
            if (vals[i].equals(language))
                return resources.getStringArray(R.array.prefLanguage)[i];
        return "";
    }

    /**
     * An unknown stored name falls back to SENSOR instead of throwing.
     */
    public static GpsSources.GpsSourceType getGpsSource() {
        try {
            return GpsSourceType.valueOf(prefs.getString("Testing.GPSSource", defaultGpsSource));
        } catch (IllegalArgumentException e) {
            return GpsSourceType.valueOf(defaultGpsSource);
        }
    }

    /**
     * Stores the enum name, the form getGpsSource reads back.
     */
    public static void setGpsSource(final GpsSourceType source) {
        Editor ed = prefs.edit();
        ed.putString("Testing.GPSSource", source.name());
        ed.apply();
    }

    public static String getGpsSourceLabel() {
        GpsSourceType source = getGpsSource();
        final String[] vals = resources.getStringArray(R.array.prefGPSSourceValues);
        for (int i = 0; i < vals.length; i++)
            if (vals[i].equals(source.name()))
                return resources.getStringArray(R.array.prefGPSSource)[i];
        return "";
    }

    /**
     * An unknown stored name falls back to SENSOR_NONE.
     */
    public static ExtSensorType getExtSensor() {
        try {
            return ExtSensorType.valueOf(prefs.getString("Sensors.ExtType", defaultExtSensor));
        } catch (IllegalArgumentException e) {
            return ExtSensorType.valueOf(defaultExtSensor);
        }
    }

    public static void setExtSensor(final ExtSensorType source) {
        Editor ed = prefs.edit();
        ed.putString("Sensors.ExtType", source.name());
        ed.apply();
    }

    public static String getExtSensorLabel() {
        ExtSensorType source = getExtSensor();
        final String[] vals = resources.getStringArray(R.array.prefExtSensorValues);
        for (int i = 0; i < vals.length; i++)
            if (vals[i].equals(source.name()))
                return resources.getStringArray(R.array.prefExtSensor)[i];
        return "";
    }

    public static String getIgcReplayFilename() {
        return prefs.getString("Testing.IGCReplayFilename", "");
    }

    public static void setIgcReplayFilename(final String filename) {
        Editor ed = prefs.edit();
        ed.putString("Testing.IGCReplayFilename", filename);
        ed.apply();
    }

    public static String getTheme() {
        return prefs.getString("Display.Theme", "WhiteTheme");
    }

    public static String getThemeLabel() {
        String theme = getTheme();
        final String[] vals = resources.getStringArray(R.array.prefThemeValues);
        for (int i = 0; i < vals.length; i++)
            if (vals[i].equals(theme))
                return resources.getStringArray(R.array.prefTheme)[i];
        return "";
    }

    /**
     * Reuses currentTheme only when its fully qualified class name equals the stored theme string.
     * Otherwise a new instance of org.sollerel.BelraRo.theme plus that name is created by
     * reflection. setup runs with the screen config on all three paths.
     */
    public static Theme createTheme(Theme currentTheme, ScreenConfig screenConfig) {
        String wantedThemeName = getTheme();
        Theme wantedTheme;
        if ((currentTheme != null) && currentTheme.getClass().getName().equals(wantedThemeName)) {
            wantedTheme = currentTheme;
            wantedTheme.setup(screenConfig.density, screenConfig.width, screenConfig.height);
            return wantedTheme;
        }
        try {
            wantedTheme = (Theme) Class.forName("org.sollerel.BelraRo.theme." + wantedThemeName).newInstance();
            wantedTheme.setup(screenConfig.density, screenConfig.width, screenConfig.height);
            return wantedTheme;
        } catch (Exception e) {
            Log.warning(e);
            wantedTheme = new BlackTheme();
            wantedTheme.setup(screenConfig.density, screenConfig.width, screenConfig.height);
            return wantedTheme;
        }
    }

    /**
     * Stored as given; the getters return 0 instead while fullscreen is on.
     */
    public static void setScreenOccupation(int x, int y) {
        Editor ed = prefs.edit();
        ed.putInt("App.ScreenOccupation.X", x);
        ed.putInt("App.ScreenOccupation.Y", y);
        ed.apply();
    }

    /**
     * Zero in fullscreen, otherwise the stored value, which is 0 when never set.
     */
    public static int getScreenOccupationX() {
        if (isFullscreen()) {
            return 0;
        } else {
            return prefs.getInt("App.ScreenOccupation.X", 0);
        }
    }

    public static int getScreenOccupationY() {
        if (isFullscreen()) {
            return 0;
        } else {
            return prefs.getInt("App.ScreenOccupation.Y", 0);
        }
    }

    /// Configuration variables
    public static boolean isFreshInstall() {
        // Fresh means no App.Config.Version is stored, which reads as -1.
        return getConfigVersion() < 0;
    }

    public static int getConfigVersion() {
        return prefs.getInt("App.Config.Version", -1);
    }

    public static int getAppVersionCode() {
        return versionCode;
    }

    /**
     * Marks stored settings as current for this app version, so the next init skips every
     * migration whose threshold is at or below it.
     */
    public static void saveConfigVersion() {
        Editor ed = prefs.edit();
        ed.putInt("App.Config.Version", versionCode);
        ed.apply();
    }

    /**
     * Writes the full default set in one edit, App.Config.Version included, so the install no
     * longer counts as fresh. Keys not written here keep their values, such as key bindings, pilot
     * name, units, Display.Language and Tweak.VolumeUp. Quick messages follow in a separate edit.
     */
    public static void resetToDefaults() {
        Editor ed = prefs.edit();
        ed.putInt("App.Config.Version", versionCode);
        ed.putBoolean("Display.Fullscreen", true);
        ed.putString("Display.Theme", "WhiteTheme");
        ed.putString("Display.Orientation", "PORTRAIT");
        ed.putString("Testing.GPSSource", defaultGpsSource);
        ed.putFloat("Glider.TrimSpeed", 38.0f);
        ed.putFloat("Glider.GoalGlideRatio", 9.0f);
        ed.putFloat("Contest.TriangleClosing", 20.0f);
        ed.putFloat("Contest.CoefVP5", 1.0f);
        ed.putFloat("Contest.CoefPT", 1.2f);
        ed.putFloat("Contest.CoefFT", 1.4f);
        ed.putString("Glider.FAIClass", "3");
        ed.putBoolean("Sensors.ExternalGPS", false);
        ed.putBoolean("Sensors.InternalBarometer", true);
        ed.putBoolean("Sensors.ExternalBarometer", false);
        ed.putString("Sensors.ExtType", defaultExtSensor);
        ed.putInt("Sensors.AcousticVario.Volume", 100);
        ed.putBoolean("Sensors.AcousticVario.Enabled", false);
        ed.putFloat("Sensors.AcousticVario.BeepLimit", 0.2f);
        ed.putFloat("Sensors.AcousticVario.BueeLimit", 2.0f);
        ed.putFloat("Sensors.AcousticVario.Averaging", 0.2f);
        ed.putFloat("Sensors.AcousticVario.LongAveraging", 10.0f);
        ed.putBoolean("Sensors.AcousticVario.MuteWhenLanded", false);
        ed.putInt("Sensors.AcousticVario.WeakLiftVolume", 100);
        ed.putBoolean("Sensors.AcousticVario.AvgLift", true);
        ed.putBoolean("Tweak.BlockKeys", true);
        ed.putString("Display.RepaintInterval", "500");
        ed.putBoolean("Sound.BatteryLevel", true);
        ed.putBoolean("Sound.BatteryDCharge", true);
        ed.putBoolean("Sound.GpsOK", true);
        ed.putBoolean("Sound.BtOK", true);
        ed.putBoolean("Sound.BtKO", true);
        ed.putBoolean("Sound.Takeoff", true);
        ed.putBoolean("Sound.Landing", true);
        ed.putBoolean("Sound.CompSSSCrossed", true);
        ed.putBoolean("Sound.CompTurnpointCrossed", true);
        ed.putBoolean("Sound.CompESSCrossed", true);
        ed.putBoolean("Sound.CompGoalCrossed", true);
        ed.putBoolean("Sound.AirspaceCrossed", true);
        ed.putBoolean("Sound.AirspaceRedWarn", true);
        ed.putBoolean("Sound.AirspaceOrangeWarn", true);
        ed.putBoolean("Sound.LivetrackMessage", true);
        ed.putInt("Airspace.MaxDiscoverDistnace", 10000);
        ed.putBoolean("Airspace.SharktoothBorderEnabled", true);
        ed.putInt("Airspace.SharktoothBorderZoom", 27);
        ed.putBoolean("Airspace.LabelsAlways", false);
        ed.putBoolean("Airspace.LabelsForTemporaryAlways", true);
        ed.putInt("Airspace.LabelsZoom", 21);
        ed.putBoolean("Airspace.ShootEventOrange", false);
        ed.putBoolean("Airspace.ShootEventRed", true);
        ed.putBoolean("Airspace.ShootEventInside", true);
        ed.putBoolean("Airspace.EventLabelOrange", false);
        ed.putBoolean("Airspace.EventLabelRed", true);
        ed.putBoolean("Airspace.EventLabelInside", true);
        ed.putInt("Airspace.EventSuppressionOrange", 10000);
        ed.putInt("Airspace.EventSuppressionRed", 10000);
        ed.putInt("Airspace.EventSuppressionInside", 10000);
        ed.putString("LandingDetectionType", defaultLandingDetection.toString());
        ed.putBoolean("Tweak.MasterSyncAutoOff", false);
        ed.putBoolean("Tweak.MutePhone", false);
        ed.putBoolean("Tweak.DisableNotif", false);
        ed.putBoolean("Livetrack.Enabled", false);
        ed.putBoolean("Livetrack.ClaimContest", true);
        ed.putBoolean("Tweak.KeepDisplayOn", true);
        ed.apply();
        setQuickMessages(defaultQuickMessages());
    }

    public static boolean isFullscreen() {
        return prefs.getBoolean("Display.Fullscreen", true);
    }

    public static boolean isLogEnabled() {
        return prefs.getBoolean("Testing.Log", false);
    }

    public static boolean isExternalSensorLogEnabled() {
        return prefs.getBoolean("Testing.ExternalSensorLog", false);
    }

    public static boolean isInternalSensorLogEnabled() {
        return prefs.getBoolean("Testing.InternalSensorLog", false);
    }

    public static float getGliderTrimSpeed() { // [km/h]
        return prefs.getFloat("Glider.TrimSpeed", 38.0f);
    }

    /**
     * 38 km/h divided by 3.6 gives about 10.56 m/s.
     */
    public static float getGliderTrimSpeedMs() { // [m/s]
        return getGliderTrimSpeed() / 3.6f;
    }

    public static float getGoalGlideRatio() {
        return prefs.getFloat("Glider.GoalGlideRatio", 9f);
    }

    /**
     * Trim speed in m/s divided by the goal glide ratio; with the defaults, 10.56 / 9 is about
     * 1.17.
     */
    public static float getGlideSpeedRatio(float agl) {
        float goalSpeed = getGliderTrimSpeedMs();
        float goalRatio = getGoalGlideRatio();
        return goalSpeed / goalRatio;
    }

    /**
     * A positive setting is a percentage of legLength, and a negative one is an absolute distance
     * in legLength's unit. Example: 20 with a 30000 leg gives 6000, while -500 gives 500 whatever
     * the leg.
     */
    public static double getTriangleClosingDistance(double legLength) {
        // value stored in % or absolute value
        double value = prefs.getFloat("Contest.TriangleClosing", 20.0f);
        return (value < 0) ? -value : legLength * value / 100f;
    }

    /**
     * Magnitude of the setting, whether percentage or absolute; isTriangleClosingPositive tells
     * which.
     */
    public static float getTriangleClosingAbs() {
        return Math.abs(prefs.getFloat("Contest.TriangleClosing", 20.0f));
    }

    /**
     * Zero counts as the percentage form.
     */
    public static boolean isTriangleClosingPositive() {
        return prefs.getFloat("Contest.TriangleClosing", 20.0f) >= 0;
    }

    public static float getCoefVP5() {
        return prefs.getFloat("Contest.CoefVP5", 1.0f);
    }

    public static float getCoefPT() {
        return prefs.getFloat("Contest.CoefPT", 1.2f);
    }

    public static float getCoefFT() {
        return prefs.getFloat("Contest.CoefFT", 1.4f);
    }

    public static boolean isExternalGps() {
        return prefs.getBoolean("Sensors.ExternalGPS", false);
    }

    public static void setExternalGps(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Sensors.ExternalGPS", enabled);
        ed.apply();
    }

    public static boolean isInternalBarometer() {
        return prefs.getBoolean("Sensors.InternalBarometer", true);
    }

    public static void setInternalBarometer(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Sensors.InternalBarometer", enabled);
        ed.apply();
    }

    public static boolean isExternalBarometer() {
        return prefs.getBoolean("Sensors.ExternalBarometer", false);
    }

    public static void setExternalBarometer(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Sensors.ExternalBarometer", enabled);
        ed.apply();
    }

    public static String getBluetoothAddress() {
        return prefs.getString("Sensors.Bluetooth.Address", "");
    }

    public static boolean isBluetoothLe() {
        int type = prefs.getInt("Sensors.Bluetooth.Type", 0 /* DEVICE_TYPE_UNKNOWN */);
        // Only type 2, Bluetooth LE, counts. Classic (1), dual (3) and unknown (0) give false.
        return (type == 2 /* DEVICE_TYPE_LE */);
    }

    @TargetApi(18 /* VERSION_CODES.JELLY_BEAN_MR2 */)
    private static int getBluetoothDeviceType(BluetoothDevice d) {
        // Before API 18 the type cannot be queried, so the device is stored as classic.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            return d.getType();
        else
            return 1 /* DEVICE_TYPE_CLASSIC */;
    }

    /**
     * Null clears address, name and type together. A device without a name is stored with an empty
     * name.
     */
    public static void setBluetoothDevice(BluetoothDevice device) {
        Editor ed = prefs.edit();
        if (device == null) {
            ed.putString("Sensors.Bluetooth.Address", "");
            ed.putString("Sensors.Bluetooth.Name", "");
            ed.putInt("Sensors.Bluetooth.Type", 0 /* DEVICE_TYPE_UNKNOWN */);
        } else {
            ed.putString("Sensors.Bluetooth.Address", device.getAddress());
            ed.putString("Sensors.Bluetooth.Name", (device.getName() == null) ? "" : device.getName());
            ed.putInt("Sensors.Bluetooth.Type", getBluetoothDeviceType(device));
        }
        ed.apply();
    }

    public static String getBluetoothName() {
        return prefs.getString("Sensors.Bluetooth.Name", "");
    }

    /**
     * Parses the stored text with no fallback, so a non-numeric value throws NumberFormatException
     * to the caller.
     */
    public static int getUsbBaudrate() {
        return Integer.parseInt(prefs.getString("Sensors.USB.Baudrate", "115200"));
    }

    /**
     * Same as getUsbBaudrate: a non-numeric value throws; the default text is 10110.
     */
    public static int getNetworkPort() {
        return Integer.parseInt(prefs.getString("Sensors.Network.Port", "10110"));
    }

    public static float getBeepLimit() {
        return prefs.getFloat("Sensors.AcousticVario.BeepLimit", 0.2f);
    }

    public static float getBueeLimit() {
        return prefs.getFloat("Sensors.AcousticVario.BueeLimit", 2.0f);
    }

    public static float getAveraging() {
        return prefs.getFloat("Sensors.AcousticVario.Averaging", 0.2f);
    }

    public static float getLongAveraging() {
        return prefs.getFloat("Sensors.AcousticVario.LongAveraging", 10.0f);
    }

    public static boolean isMuteWhenLanded() {
        return prefs.getBoolean("Sensors.AcousticVario.MuteWhenLanded", false);
    }

    public static int getWeakLiftVolume() {
        return prefs.getInt("Sensors.AcousticVario.WeakLiftVolume", 100);
    }

    public static boolean isAvgLift() {
        return prefs.getBoolean("Sensors.AcousticVario.AvgLift", true);
    }

    /**
     * Kept as a float. The setter narrows the double it gets, the getter widens it back, and the
     * default is 0.03.
     */
    public static double getBarometerLowPassWeight() {
        return prefs.getFloat("Sensors.Barometer.LowPassFilterWeight", 0.03f);
    }

    public static void setBarometerLowPassWeight(double weight) {
        Editor ed = prefs.edit();
        ed.putFloat("Sensors.Barometer.LowPassFilterWeight", (float) weight);
        ed.apply();
    }

    /**
     * Defaults to off. The version 70214 migration derives it from the old volume value.
     */
    public static boolean isAcousticVarioEnabled() {
        return prefs.getBoolean("Sensors.AcousticVario.Enabled", false);
    }

    public static void setAcousticVarioEnabled(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Sensors.AcousticVario.Enabled", enabled);
        ed.apply();
    }

    public static int getAcousticVarioVolume() {
        return prefs.getInt("Sensors.AcousticVario.Volume", 100);
    }

    public static boolean isBlockKeys() {
        return prefs.getBoolean("Tweak.BlockKeys", true);
    }

    public static boolean isVolumeUpTweak() {
        return prefs.getBoolean("Tweak.VolumeUp", true);
    }

    public static boolean isMasterSyncAutoOff() {
        return prefs.getBoolean("Tweak.MasterSyncAutoOff", false);
    }

    /**
     * The marker key exists only between disableMasterSync and restoreMasterSync.
     */
    public static boolean hasSavedMasterSyncState() {
        return prefs.contains("_temp.masterSyncWasEnabled");
    }

    public static boolean isDisableNotif() {
        return prefs.getBoolean("Tweak.DisableNotif", false);
    }

    public static boolean isForceLocationApi() {
        return prefs.getBoolean("Sensors.ForceLocationApi", false);
    }

    public static boolean hasNmea() {
        return prefs.getBoolean("Internal.HasNMEA", false);
    }

    public static void setHasNmea(boolean hasNmea) {
        Editor ed = prefs.edit();
        ed.putBoolean("Internal.HasNMEA", hasNmea);
        ed.apply();
    }

    /**
     * Turns off automatic sync for all accounts and records a marker key.
     */
    public static void disableMasterSync() {
        ContentResolver.setMasterSyncAutomatically(false);
        Editor ed = prefs.edit();
        ed.putBoolean("_temp.masterSyncWasEnabled", true);
        ed.apply();
    }

    /**
     * Turns automatic sync on without checking the marker, then removes it.
     */
    public static void restoreMasterSync() {
        ContentResolver.setMasterSyncAutomatically(true);
        Editor ed = prefs.edit();
        ed.remove("_temp.masterSyncWasEnabled");
        ed.apply();
    }

    public static boolean isMutePhone() {
        return prefs.getBoolean("Tweak.MutePhone", false);
    }

    public static void setMutePhone(boolean state) {
        Editor ed = prefs.edit();
        ed.putBoolean("Tweak.MutePhone", state);
        ed.apply();
    }

    /**
     * True while a state saved by mutePhone has not yet been consumed by unmutePhone.
     */
    public static boolean hasSavedMuteState() {
        return prefs.contains("_temp.lastMuteState");
    }

    /**
     * Saves the state found before muting so unmutePhone can restore it: the interruption filter
     * on API 23 and later, the ringer mode below. Nothing is saved when the service is missing or
     * a call throws, and then unmutePhone does nothing.
     */
    public static void mutePhone(final Context context) {
        Integer lastInterruptionFilter;
        try {
            lastInterruptionFilter = null;
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                Log.debug("mute", "Mute phone - API >= 23");
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    lastInterruptionFilter = nm.getCurrentInterruptionFilter();
                    // Lets only alarms through on API 23 and later.
                    nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
                }
            } else {
                Log.debug("mute", "Mute phone - API < 23");
                AudioManager aud = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (aud != null) {
                    lastInterruptionFilter = aud.getRingerMode();
                    aud.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            }
        } catch (Exception e) {
            Log.warning(e);
            return;
        }
        // A saved value replaces any earlier one, so a second mutePhone call in a row stores the
        // state set by the first.
        if (lastInterruptionFilter != null) {
            Editor ed = prefs.edit();
            ed.putInt("_temp.lastMuteState", lastInterruptionFilter);
            ed.apply();
        }
    }

    /**
     * Restores the saved state only while the device is still in the state mutePhone set, so a
     * change made in the meantime is kept. The saved key is removed afterwards even when restoring
     * fails.
     */
    public static void unmutePhone(final Context context) {
        if (prefs.contains("_temp.lastMuteState")) {
            int muteState = prefs.getInt("_temp.lastMuteState", 0);
            try {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    Log.debug("mute", "Unmute phone - API >= 23");
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        if (nm.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALARMS)
                            nm.setInterruptionFilter(muteState);
                    }
                } else {
                    Log.debug("mute", "Unmute phone - API < 23");
                    AudioManager aud = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (aud != null) {
                        if (aud.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                            aud.setRingerMode(muteState);
                        }
                    }
                }
            } catch (Exception e) {
                Log.warning(e);
            }
            Editor ed = prefs.edit();
            ed.remove("_temp.lastMuteState");
            ed.apply();
        }
    }

    public static float getBrightness() { // 0 .. 1; -1 denotes system
        return prefs.getFloat("_temp.brightness", -1.0f);
    }

    /**
     * Removing the key returns getBrightness to -1, the system setting.
     */
    public static void clearBrightness() {
        Editor ed = prefs.edit();
        ed.remove("_temp.brightness");
        ed.apply();
    }

    public static void setBrightness(float brightness) {
        Editor ed = prefs.edit();
        ed.putFloat("_temp.brightness", brightness);
        ed.apply();
    }

    public static String getNavigationState() {
        return prefs.getString("Navigation.State", "");
    }

    public static void setNavigationState(final String state) {
        Editor ed = prefs.edit();
        ed.putString("Navigation.State", state);
        ed.apply();
    }

    /**
     * GeoPoint takes longitude first here; the defaults are -40 and 40 when nothing is stored.
     * Coordinates are narrowed to float when saved.
     */
    public static GeoPoint getGuessLocation() {
        return new GeoPoint(prefs.getFloat("App.GuessLongitude", -40f), prefs.getFloat("App.GuessLatitude", 40f));
    }

    public static void setGuessLocation(final GeoPoint p) {
        Editor ed = prefs.edit();
        ed.putFloat("App.GuessLongitude", (float) p.lon);
        ed.putFloat("App.GuessLatitude", (float) p.lat);
        ed.apply();
    }

    public static void setAccCalibration(float minX, float maxX, float minY, float maxY,
                                         float minZ, float maxZ) {
        Editor ed = prefs.edit();
        ed.putFloat("Sensors.AccCalibration.MinX", minX);
        ed.putFloat("Sensors.AccCalibration.MaxX", maxX);
        ed.putFloat("Sensors.AccCalibration.MinY", minY);
        ed.putFloat("Sensors.AccCalibration.MaxY", maxY);
        ed.putFloat("Sensors.AccCalibration.MinZ", minZ);
        ed.putFloat("Sensors.AccCalibration.MaxZ", maxZ);
        ed.apply();
    }

    public static void setSyncState(int state) {
        Editor ed = prefs.edit();
        ed.putInt("State.Sync", state);
        ed.apply();
    }

    public static int getSyncState() {
        return prefs.getInt("State.Sync", 0);
    }

    // Units helper functions
    public static Units.UnitType[] getUnitsPref(String prefName, Units.UnitType value1, Units.UnitType value2) {
        // value2 could be null
        String val = prefs.getString(prefName, null);
        // Nothing stored returns the defaults: one entry when value2 is null, two otherwise.
        if (val == null) {
            return (value2 == null) ? new Units.UnitType[]{value1} : new Units.UnitType[]{value1, value2};
        }
        // A comma splits the stored text into two unit names; for example, "a,b" parses "a" and
        // "b". If either parse returns null, the defaults are returned, never a mix of stored and
        // default.
        int dash = val.indexOf(',');
        if (dash >= 0) {
            // two values separated by a comma
            Units.UnitType v1 = Units.UnitType.parse(val.substring(0, dash));
            Units.UnitType v2 = Units.UnitType.parse(val.substring(dash + 1));
            if ((v1 == null) || (v2 == null)) // invalid value, silently use defaults
                return (value2 == null) ? new Units.UnitType[]{value1} : new Units.UnitType[]{value1, value2};
            return new Units.UnitType[]{v1, v2};
        } else {
            // single value
            Units.UnitType v1 = Units.UnitType.parse(val);
            if (v1 == null) // invalid value, silently use defaults
                return (value2 == null) ? new Units.UnitType[]{value1} : new Units.UnitType[]{value1, value2};
            return new Units.UnitType[]{v1};
        }
    }

    /**
     * Distance settings can hold a short and a long unit, while altitude and speed settings
     * default to a single unit.
     */
    public static Units.UnitType[] getDistanceUnits() {
        return getUnitsPref("Unit.Distance", Units.SHORT_DISTANCE, Units.LONG_DISTANCE);
    }

    public static Units.UnitType[] getCompetitionDistanceUnits() {
        return getUnitsPref("Unit.CompetitionDistance", Units.SHORT_DISTANCE, Units.LONG_DISTANCE);
    }

    public static Units.UnitType[] getAltitudeUnits() {
        return getUnitsPref("Unit.Altitude", Units.SHORT_DISTANCE, null);
    }

    public static Units.UnitType[] getAirspaceAltitudeUnits() {
        return getUnitsPref("Unit.AirspaceAltitude", Units.SHORT_DISTANCE, null);
    }

    public static Units.UnitType[] getSpeedUnits() {
        return getUnitsPref("Unit.Speed", Units.HORIZONTAL_SPEED, null);
    }

    public static Units.UnitType[] getWindSpeedUnits() {
        return getUnitsPref("Unit.WindSpeed", Units.HORIZONTAL_SPEED, null);
    }

    public static Units.UnitType[] getVerticalSpeedUnits() {
        return getUnitsPref("Unit.VerticalSpeed", Units.VERTICAL_SPEED, null);
    }

    public static boolean isButtonClickSound() {
        return prefs.getBoolean("Sound.ButtonClick", true);
    }

    public enum SoundAlert {NONE, GENERAL, AIRSPACE_RED, AIRSPACE_INSIDE}

    /**
     * SILENT types never sound. Each listed type maps to its own Sound switch, and a switch that
     * is off gives NONE. Airspace crossing and red warnings get their own profiles, while the
     * orange warning uses GENERAL. Any type not listed sounds as GENERAL.
     */
    public static SoundAlert getSoundAlert(final EventType eventType) {
        // mapping from event type to sound profile
        if (eventType.equals(EventType.SILENT_1) || eventType.equals(EventType.SILENT_2)) {
            return SoundAlert.NONE;
        }
        if (eventType.equals(EventType.BATTERY_LEVEL_5)
                || eventType.equals(EventType.BATTERY_LEVEL_4)
                || eventType.equals(EventType.BATTERY_LEVEL_3)
                || eventType.equals(EventType.BATTERY_LEVEL_2)
                || eventType.equals(EventType.BATTERY_LEVEL_1)) {
            return prefs.getBoolean("Sound.BatteryLevel", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.BATTERY_DCHARGE_2) || eventType.equals(EventType.BATTERY_DCHARGE_1)) {
            return prefs.getBoolean("Sound.BatteryDCharge", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.GPS_OK)) {
            return prefs.getBoolean("Sound.GpsOK", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.BT_OK)) {
            return prefs.getBoolean("Sound.BtOK", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.BT_KO)) {
            return prefs.getBoolean("Sound.BtKO", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.TAKEOFF)) {
            return prefs.getBoolean("Sound.Takeoff", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.LANDING_1) || eventType.equals(EventType.LANDING_2)) {
            return prefs.getBoolean("Sound.Landing", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.COMP_SSS_CROSSED)) {
            return prefs.getBoolean("Sound.CompSSSCrossed", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.COMP_TURNPOINT_CROSSED)) {
            return prefs.getBoolean("Sound.CompTurnpointCrossed", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.COMP_ESS_CROSSED)) {
            return prefs.getBoolean("Sound.CompESSCrossed", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.COMP_GOAL_CROSSED)) {
            return prefs.getBoolean("Sound.CompGoalCrossed", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.AIRSPACE_CROSSED)) {
            return prefs.getBoolean("Sound.AirspaceCrossed", true) ? SoundAlert.AIRSPACE_INSIDE : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.AIRSPACE_RED_WARN)) {
            return prefs.getBoolean("Sound.AirspaceRedWarn", true) ? SoundAlert.AIRSPACE_RED : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.AIRSPACE_ORANGE_WARN)) {
            return prefs.getBoolean("Sound.AirspaceOrangeWarn", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        if (eventType.equals(EventType.LIVETRACK_MESSAGE)) {
            return prefs.getBoolean("Sound.LivetrackMessage", true) ? SoundAlert.GENERAL : SoundAlert.NONE;
        }
        return SoundAlert.GENERAL;
    }

    public static int getMaxDiscoverDistance() {
        return prefs.getInt("Airspace.MaxDiscoverDistnace", 10000);
    }

    public static boolean isSharktoothBorderEnabled() {
        return prefs.getBoolean("Airspace.SharktoothBorderEnabled", true);
    }

    public static int getSharktoothBorderZoom() {
        return prefs.getInt("Airspace.SharktoothBorderZoom", 27);
    }

    public static boolean isLabelsAlways() {
        return prefs.getBoolean("Airspace.LabelsAlways", false);
    }

    public static boolean isLabelsForTemporaryAlways() {
        return prefs.getBoolean("Airspace.LabelsForTemporaryAlways", true);
    }

    public static boolean isLabelsSkipAmsl() {
        return prefs.getBoolean("Airspace.LabelsSkipAMSL", false);
    }

    public static int getLabelsZoom() {
        return prefs.getInt("Airspace.LabelsZoom", 21);
    }

    /**
     * Example: with labels zoom 21, zoom level 20, not temporary and LabelsAlways off, the result
     * is false; at zoom 21 it is true.
     */
    public static boolean shouldShowLabels(int zoomLevel, boolean temporary) {
        return isLabelsAlways()
                || (temporary && isLabelsForTemporaryAlways())
                || (zoomLevel >= getLabelsZoom());
    }

    public static boolean isShootEventOrange() {
        return prefs.getBoolean("Airspace.ShootEventOrange", false);
    }

    public static boolean isShootEventRed() {
        return prefs.getBoolean("Airspace.ShootEventRed", true);
    }

    public static boolean isShootEventInside() {
        return prefs.getBoolean("Airspace.ShootEventInside", true);
    }

    public static boolean isEventLabelOrange() {
        return prefs.getBoolean("Airspace.EventLabelOrange", false);
    }

    public static boolean isEventLabelRed() {
        return prefs.getBoolean("Airspace.EventLabelRed", true);
    }

    public static boolean isEventLabelInside() {
        return prefs.getBoolean("Airspace.EventLabelInside", true);
    }

    public static int getEventSuppressionOrange() {
        return prefs.getInt("Airspace.EventSuppressionOrange", 10000);
    }

    public static int getEventSuppressionRed() {
        return prefs.getInt("Airspace.EventSuppressionRed", 10000);
    }

    public static int getEventSuppressionInside() {
        return prefs.getInt("Airspace.EventSuppressionInside", 10000);
    }

    /**
     * NEVER and any other unhandled level return false.
     */
    public static boolean isAirspaceEventEnabled(AirspaceAlertLevel airspaceAlertSeverity) {
        switch (airspaceAlertSeverity) {
            case ORANGE:
                return isShootEventOrange();
            case RED:
                return isShootEventRed();
            case INSIDE:
                return isShootEventInside();
            default:
        }
        return false;
    }

    /**
     * Levels without a suppression setting return 0.
     */
    public static int getAirspaceSuppression(AirspaceAlertLevel airspaceAlertSeverity) {
        switch (airspaceAlertSeverity) {
            case ORANGE:
                return getEventSuppressionOrange();
            case RED:
                return getEventSuppressionRed();
            case INSIDE:
                return getEventSuppressionInside();
            default:
        }
        return 0;
    }

    /**
     * Picks the first enabled level in the order ORANGE, RED, INSIDE, or NEVER when none is on.
     * Example: orange off and red on gives RED, whatever INSIDE is set to.
     */
    public static AirspaceAlertLevel getAirspaceEventLevel() {
        AirspaceAlertLevel airspaceEventLevel = AirspaceAlertLevel.NEVER;
        if (isShootEventOrange())
            airspaceEventLevel = AirspaceAlertLevel.ORANGE;
        else if (isShootEventRed())
            airspaceEventLevel = AirspaceAlertLevel.RED;
        else if (isShootEventInside())
            airspaceEventLevel = AirspaceAlertLevel.INSIDE;
        return airspaceEventLevel;
    }

    public static void setMaxDiscoverDistance(int m) {
        Editor ed = prefs.edit();
        ed.putInt("Airspace.MaxDiscoverDistnace", m);
        ed.apply();
    }

    public static void setSharktoothBorderEnabled(Boolean b) {
        Editor ed = prefs.edit();
        ed.putBoolean("Airspace.SharktoothBorderEnabled", b);
        ed.apply();
    }

    public static void setSharktoothBorderZoom(int zoomLevel) {
        Editor ed = prefs.edit();
        ed.putInt("Airspace.SharktoothBorderZoom", zoomLevel);
        ed.apply();
    }

    public static void setLabelsAlways(Boolean auto) {
        Editor e = prefs.edit();
        e.putBoolean("Airspace.LabelsAlways", auto);
        e.apply();
    }

    public static void setLabelsForTemporaryAlways(Boolean auto) {
        Editor e = prefs.edit();
        e.putBoolean("Airspace.LabelsForTemporaryAlways", auto);
        e.apply();
    }

    public static void setLabelsSkipAmsl(Boolean auto) {
        Editor e = prefs.edit();
        e.putBoolean("Airspace.LabelsSkipAMSL", auto);
        e.apply();
    }

    public static void setLabelsZoom(int zoomLevel) {
        Editor ed = prefs.edit();
        ed.putInt("Airspace.LabelsZoom", zoomLevel);
        ed.apply();
    }

    public static void setShootEventOrange(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Airspace.ShootEventOrange", enabled);
        ed.apply();
    }

    public static void setShootEventRed(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Airspace.ShootEventRed", enabled);
        ed.apply();
    }

    public static void setShootEventInside(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Airspace.ShootEventInside", enabled);
        ed.apply();
    }

    public static void setEventLabelOrange(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Airspace.EventLabelOrange", enabled);
        ed.apply();
    }

    public static void setEventLabelRed(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Airspace.EventLabelRed", enabled);
        ed.apply();
    }

    public static void setEventLabelInside(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Airspace.EventLabelInside", enabled);
        ed.apply();
    }

    public static void setEventSuppressionOrange(int minutes) {
        Editor ed = prefs.edit();
        ed.putInt("Airspace.EventSuppressionOrange", minutes);
        ed.apply();
    }

    public static void setEventSuppressionRed(int minutes) {
        Editor ed = prefs.edit();
        ed.putInt("Airspace.EventSuppressionRed", minutes);
        ed.apply();
    }

    public static void setEventSuppressionInside(int minutes) {
        Editor ed = prefs.edit();
        ed.putInt("Airspace.EventSuppressionInside", minutes);
        ed.apply();
    }

    /**
     * Stored by enum name; an unknown name gives LANDING_AUTOMATIC.
     */
    public static LandingDetection getLandingDetection() {
        try {
            return LandingDetection.valueOf(prefs.getString("LandingDetectionType",
                    defaultLandingDetection.toString()));
        } catch (IllegalArgumentException e) {
            return defaultLandingDetection;
        }
    }

    public static void setLandingDetection(LandingDetection detection) {
        Editor ed = prefs.edit();
        ed.putString("LandingDetectionType", detection.toString());
        ed.apply();
    }

    public static boolean isLivetrackEnabled() {
        return prefs.getBoolean("Livetrack.Enabled", false);
    }

    public static void setLivetrackEnabled(boolean enabled) {
        Editor ed = prefs.edit();
        ed.putBoolean("Livetrack.Enabled", enabled);
        ed.apply();
    }

    public static boolean isLivetrackClaimContest() {
        return prefs.getBoolean("Livetrack.ClaimContest", true);
    }

    public static void setTakeoffSpeed(float gSpeed) {
        Editor ed = prefs.edit();
        ed.putFloat("TakeoffSpeed", gSpeed);
        ed.apply();
    }

    public static float getTakeoffSpeed() {
        return prefs.getFloat("TakeoffSpeed", 1.6666667f);
    }

    /**
     * The default is the RoadMap folder on external storage, the same folder ensureStorageDirs
     * creates.
     */
    public static String getMapFiles() {
        File defaultPath = new File(Environment.getExternalStorageDirectory(), "BelraRo/Map/RoadMap");
        return prefs.getString("Mapsforge.MapFiles", defaultPath.getAbsolutePath());
    }

    /**
     * A semicolon-separated list. An empty stored string yields an array holding one empty string,
     * not an empty array.
     */
    public static String[] getMapFileList() {
        File defaultPath = new File(Environment.getExternalStorageDirectory(), "BelraRo/Map/RoadMap");
        return prefs.getString("Mapsforge.MapFiles", defaultPath.getAbsolutePath()).split(";");
    }

    /**
     * Joins with ';' and no trailing separator, so {"x","y"} becomes "x;y". An empty array stores
     * an empty string.
     */
    public static void setMapFiles(String[] maps) {
        Editor ed = prefs.edit();
        String p = "";
        for (int i = 0; i < maps.length; i++) {
            p += maps[i];
            if ((i + 1) < maps.length)
                p += ";";
        }

        ed.putString("Mapsforge.MapFiles", p);

        ed.apply();
    }

    public static String getMapThemeFile() {
        return prefs.getString("Mapsforge.ThemeFile", "");
    }

    public static void setMapThemeFile(String v) {
        Editor ed = prefs.edit();
        ed.putString("Mapsforge.ThemeFile", v);
        ed.apply();
    }

    /**
     * Equal width and height count as portrait.
     */
    public static boolean isLandscape(ScreenConfig screenCfg) {
        return screenCfg.width > screenCfg.height;
    }

    /**
     * Picks the private layout file by orientation alone.
     */
    private static String getLayoutFileName(Context context, ScreenConfig screenCfg) {
        return isLandscape(screenCfg) ? "landscape.layout" : "portrait.layout";
    }

    /**
     * Builds one widget per element, passing the element's position as its first index. The result
     * is compacted and indices are renumbered from 0 to match array positions. An empty layout
     * logs a warning and returns an empty array.
     */
    private static Widget[] parseLayout(final Context context, final FlightData fd,
                                        final ScreenConfig screenCfg, String jsonLayout) {
        final l[] elms = gson.a(jsonLayout, l[].class);
        if (elms.length == 0) {
            Log.warning("layout: loaded zero pages from layout json");
            return new Widget[0];
        }
        Widget[] widgets = new Widget[elms.length];
        for (int i = 0; i < widgets.length; i++)
            widgets[i] = Widget.fromJson(
                    elms[i], i, fd, screenCfg, context);
        widgets = ArrayUtil.compact(widgets);
        for (int i = 0; i < widgets.length; i++) {
            widgets[i].setIndex(i);
        }
        return widgets;
    }

    /**
     * Any failure, in parsing or in building widgets, falls back to the widgets from
     * DefaultWidgets.createWidgets.
     */
    private static Widget[] parseLayoutOrDefault(final Context context, final FlightData fd,
                                                 final ScreenConfig screenCfg, String jsonLayout) {
        try {
            return parseLayout(context, fd, screenCfg, jsonLayout);
        } catch (Throwable e) {
            Log.error("loadFailOverLayout() tries to fail", e);
            return DefaultWidgets.createWidgets(fd, screenCfg, context);
        }
    }

    /**
     * Each widget's toJson result goes into an array handed to gson.b. The string is written as
     * UTF-8 to this orientation's private file, replacing it. PagesChangedEvent is posted only
     * after a successful write; any failure is logged and no event is posted.
     */
    public static void saveLayout(Context context, ScreenConfig screenCfg, Widget[] widgets) {
        try {
            l[] widgetsToExport =
                    new l[widgets.length];
            for (int i = 0; i < widgetsToExport.length; i++)
                widgetsToExport[i] = widgets[i].toJson();
            String configToSave = gson.b(widgetsToExport);
            byte[] bytes = configToSave.getBytes("UTF-8");
            String filename = getLayoutFileName(context, screenCfg);
            FileOutputStream f = context.openFileOutput(filename, Context.MODE_PRIVATE);
            f.write(bytes);
            f.close();
            Log.info(String.format("Write done: file=%s/%s size=%d", context.getFilesDir(), filename, bytes.length));
            EventBus.getDefault().post(new PagesChangedEvent());
        } catch (Throwable e) {
            Log.error("Cannot save page setup!", e);
        }
    }

    /**
     * Fallback chain: the stored file is parsed, and if it yields no widgets the default layout
     * text is parsed instead. Any error in those steps retries the default text through
     * parseLayoutOrDefault. With no file, the default text goes straight to parseLayoutOrDefault.
     */
    public static Widget[] loadLayout(Context context, ScreenConfig screenCfg) {
        Widget[] widgets;
        String filename = getLayoutFileName(context, screenCfg);
        File f = new File(context.getFilesDir(), filename);
        FlightData fd = TrackService.getFlightData();
        if (f.exists()) {
            try {
                byte[] contents = new byte[(int) f.length()];
                FileInputStream i = context.openFileInput(filename);
                i.read(contents);
                i.close();
                String jsonLayout = new String(contents, "UTF-8");
                widgets = parseLayout(
                        context, fd, screenCfg, jsonLayout);
                if (widgets.length == 0) {
                    Log.warning("No pages found! Using default layout");
                    String layoutToLoad = DefaultWidgets.getLayoutJson(
                            context, screenCfg);
                    widgets = parseLayout(
                            context, fd, screenCfg, layoutToLoad);
                }
            } catch (Throwable e) {
                Log.error("Cannot load page setup!", e);
                widgets = parseLayoutOrDefault(
                        context, fd, screenCfg, DefaultWidgets.getLayoutJson(
                                context, screenCfg));
            }
        } else {
            Log.error(String.format("Cannot load page setup - file not found: %s", f.getAbsolutePath()));
            String layoutToLoad = DefaultWidgets.getLayoutJson(
                    context, screenCfg);
            widgets = parseLayoutOrDefault(
                    context, fd, screenCfg, layoutToLoad);
        }
        return widgets;
    }

    /**
     * Two passes: one counts the visible widgets, the other copies them. isVisible must give the
     * same answer in both passes for the same state, because the second pass fills an array sized
     * by the first.
     */
    public static Widget[] loadVisibleWidgets(Context context, ScreenConfig screenCfg, NavigationState navigationState) {
        Widget[] widgets = loadLayout(context, screenCfg);

        int numVisible = 0;
        for (Widget widget : widgets) {
            if (widget.isVisible(navigationState))
                numVisible++;
        }

        Widget[] visibleWidgets = new Widget[numVisible];
        int nvw = 0;
        for (Widget widget : widgets) {
            if (widget.isVisible(navigationState)) {
                visibleWidgets[nvw++] = widget;
            }
        }

        return visibleWidgets;
    }

    /**
     * Overwrites the stored layout for this orientation with the default one; saveLayout then
     * posts PagesChangedEvent.
     */
    public static void resetLayout(Context context, ScreenConfig screenCfg) {
        saveLayout(context, screenCfg,
                parseLayoutOrDefault(
                        context, TrackService.getFlightData(), screenCfg, DefaultWidgets.getLayoutJson(
                                context, screenCfg)));
    }

    /**
     * Gathers version info, both layouts, the preferences listed in preferenceTypes and the
     * selected airspace channels into one ExportConfig, and returns its string form.
     */
    public static String exportConfig(Context context) {
        ExportConfig c = new ExportConfig();

        c.info = new ExportConfigInfo();
        try {
            PackageInfo version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            c.info.versionCode = version.versionCode;
            c.info.versionName = version.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.warning(e);
            // A failed package lookup still exports, with version 0 and a fixed marker text as the
            // name.
            c.info.versionCode = 0;
            c.info.versionName = "error getting version";
        }
        c.info.timeCreated = TimeUtil.formatTimestamp(System.currentTimeMillis());
        c.info.device = SystemInfo.get().deviceString;

        c.layout = new ExportConfigLayout();
        // Uses fixed portrait and landscape configs, independent of the current screen. Because it
        // goes through loadLayout, a missing or broken file exports the defaults.
        Widget[] portraitWidgets = loadLayout(context, ScreenConfig.portrait());
        l[] portraitWidgetsToExport =
                new l[portraitWidgets.length];
        for (int i = 0; i < portraitWidgetsToExport.length; i++) {
            portraitWidgetsToExport[i] = portraitWidgets[i].toJson();
        }
        c.layout.portrait = portraitWidgetsToExport;

        Widget[] landscapeWidgets = Config.loadLayout(context, ScreenConfig.landscape());
        l[] landscapeWidgetsToExport =
                new l[landscapeWidgets.length];
        for (int i = 0; i < landscapeWidgetsToExport.length; i++)
            landscapeWidgetsToExport[i] = landscapeWidgets[i].toJson();
        c.layout.landscape = landscapeWidgetsToExport;

        c.preferences = new HashMap<String, Object>();
        Map<String, ?> prefs = Config.prefs.getAll();
        // Walks preferenceTypes, not the stored map, so only listed keys are exported. A listed
        // key with nothing stored is exported with a null value.
        for (Entry<String, Type> entry : Config.preferenceTypes.entrySet()) {
            String key = entry.getKey();
            Type type = entry.getValue();
            Object value = prefs.get(key);
            // The stored string of an l-typed key is passed to gson with Object.class, and the
            // result is exported in place of the raw string. If that throws, the key is left out.
            if ((type == l.class) && (value != null)) {
                try {
                    Object json = Config.gson.a((String) value, Object.class);
                    c.preferences.put(key, json);
                } catch (Throwable e) {
                    Log.error("Cannot parse json", e);
                }
                continue;
            }
            c.preferences.put(key, value);
        }

        try {
            // A failed channel lookup is logged and leaves the field unset; the rest still
            // exports.
            c.airspaceSelectedChannels = new AirspaceChannels(context).getSelectedChannels();
        } catch (Throwable e) {
            Log.error("Cannot get selected airspace channels", e);
        }

        return new com.google.a.g().a().b().b(c, ExportConfig.class);
    }

    /**
     * No checks here; importConfig checks each value's type as it writes.
     */
    public static ExportConfig importConfigJson(String jsonConfig) {
        return gson.a(jsonConfig, ExportConfig.class);
    }

    @SuppressWarnings("unchecked")
    public static void importConfig(Context context, ExportConfig c) {
        // Each orientation present is rebuilt into widgets for a fixed portrait or landscape
        // config, compacted and saved, replacing its file. An orientation missing from the import
        // keeps its current file.
        if (c.layout != null) {
            FlightData fd = TrackService.getFlightData();
            if (c.layout.portrait != null) {
                Widget[] portraitWidgets = new Widget[c.layout.portrait.length];
                for (int i = 0; i < portraitWidgets.length; i++)
                    portraitWidgets[i] = Widget.fromJson(
                            c.layout.portrait[i], i, fd,
                            ScreenConfig.portrait(), context);
                portraitWidgets = ArrayUtil.compact(portraitWidgets);
                saveLayout(context, ScreenConfig.portrait(), portraitWidgets);
            }

            if (c.layout.landscape != null) {
                Widget[] landscapeWidgets = new Widget[c.layout.landscape.length];
                for (int i = 0; i < landscapeWidgets.length; i++)
                    landscapeWidgets[i] = Widget.fromJson(
                            c.layout.landscape[i], i, fd,
                            ScreenConfig.landscape(), context);
                landscapeWidgets = ArrayUtil.compact(landscapeWidgets);
                saveLayout(context, ScreenConfig.landscape(), landscapeWidgets);
            }
        }

        // preferences
        Editor prefsEd = Config.prefs.edit();
        // Only keys listed in preferenceTypes are imported, and listed keys absent from the import
        // keep their stored values. Each key is handled in its own try, so one bad value is logged
        // and the rest still import.
        for (Entry<String, Type> entry : Config.preferenceTypes.entrySet()) {
            String key = entry.getKey();
            try {
                Type type = entry.getValue();
                if (c.preferences.containsKey(key)) {
                    // Numbers are expected as Double: Integer keys take intValue and Float keys
                    // take floatValue, so 10000.0 becomes 10000. A String or Boolean key needs a
                    // value of that exact type; any other combination is logged and skipped.
                    Object value = c.preferences.get(key);
                    if ((type == String.class) && (value instanceof String))
                        prefsEd.putString(key, (String) value);
                    else if ((type == Boolean.class) && (value instanceof Boolean))
                        prefsEd.putBoolean(key, (Boolean) value);
                    else if ((type == Integer.class) && (value instanceof Double))
                        prefsEd.putInt(key, ((Double) value).intValue());
                    else if ((type == Float.class) && (value instanceof Double))
                        prefsEd.putFloat(key, ((Double) value).floatValue());
                    else if (type == l.class) {
                        // A String value is stored as it is. Any other value is passed through
                        // gson.b and the result is stored.
                        if (value instanceof String) {
                            prefsEd.putString(key, (String) value);
                        } else {
                            String json = Config.gson.b(value);
                            prefsEd.putString(key, json);
                        }
                    } else
                        Log.warning("Preferences import: invalid type for key=" + key
                                + "; expected_type=" + type.toString() + "; type=" + value.getClass().getName());
                }
            } catch (Throwable e) {
                Log.error("Preferences import: key=" + key, e);
            }
        }
        // All preference writes go out in this single apply.
        prefsEd.apply();

        try {
            AirspaceChannels sc = new AirspaceChannels(context);
            // Clears the current selection before setting the imported channels, so the selection
            // matches the import. A failure is logged and can leave only part of the channels
            // selected.
            sc.clearSelected();
            for (int c_id : c.airspaceSelectedChannels)
                sc.setSelected(c_id, true);
            // Starts AirwebService once the selection is set.
            context.startService(new Intent(context, AirwebService.class));
        } catch (Throwable e) {
            Log.error("Cannot import selected airspace channels", e);
        }

        // Reload runs after layouts, preferences and channels have been written.
        EventHub.reload();
    }

    /**
     * Hashes the stored username and password joined together through ArrayUtil.hashHex, and
     * compares the hex text with a fixed list. Any exception gives false.
     */
    public static boolean isValidDevCredentials() {
        try {
            String usernameHash = ArrayUtil.hashHex(getSolleRelUsername() + getSolleRelPassword());
            return usernameHash.equals("4be33c776bcc6d40ae6b8a8d7bdd05a75ab2a9dc")
                    || usernameHash.equals("4e0ba16d6a00be293a842abf1556d29709db5ccc")
                    || usernameHash.equals("02eddc0be7f9afba63a7c4b1122d9798cbae7fa7")
                    || usernameHash.equals("cf5e4e4160f08c727413547210809afdd6d3e9ed")
                    || usernameHash.equals("2fef3315f41af08b98c113ce1677a0c59ea14f89")
                    || usernameHash.equals("418bcbe2ee459e12c5b2a2ff22276146243e4d2c")
                    || usernameHash.equals("\u2060\u2060\u206091fd33a34db3ba58f05d373cd1aa2504acf5b0b6");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSolleRelApiDev() {
        return prefs.getBoolean("Devel.SolleRelAPIDev", false);
    }

    public static boolean isLivetrackApiDev() {
        return prefs.getBoolean("Devel.LivetrackAPIDev", false);
    }

    /**
     * Picks the test endpoint when Devel.LivetrackAPIDev is on.
     */
    public static String getLivetrackApiUrl() {
        return isLivetrackApiDev() ? "https://live.test.service.example/api/" : "https://live.service.example/api/";
    }

    /**
     * Uses the same Livetrack dev flag to choose between the test and live auth endpoints.
     */
    public static String getAuthUrl() {
        return isLivetrackApiDev() ? "https://simple-auth.test.service.example/oauth/" : "https://simple-auth.service.example/oauth/";
    }

    public static boolean isSyncAdvertApiDev() {
        return prefs.getBoolean("Devel.SyncAdvertAPIDev", false);
    }

    /**
     * Picks the test endpoint when Devel.SyncAdvertAPIDev is on.
     */
    public static String getSyncUrl() {
        return isSyncAdvertApiDev() ? "https://sync.test.app.example/" : "https://sync.app.example/";
    }

    public static boolean isLivetrackDuringReplay() {
        return prefs.getBoolean("Devel.LivetrackDuringReplay", false);
    }

    public static boolean isRememberIgcReplay() {
        return prefs.getBoolean("Devel.RememberIGCReplay", false);
    }

    public static boolean isLogSensors() {
        return prefs.getBoolean("Devel.LogSensors", false);
    }

    public static boolean isShowAllEvents() {
        return prefs.getBoolean("Devel.ShowAllEvents", false);
    }

    public static boolean isKeepShortTracklog() {
        return prefs.getBoolean("Devel.DoNotDeleteShortTracklog", false);
    }

    public static boolean isManualWind() {
        return prefs.getBoolean("Devel.ManualWind", false);
    }

    /**
     * Stored as text with default 5; a non-numeric value throws NumberFormatException to the
     * caller.
     */
    public static double getManualWindSpeed() {
        return Double.valueOf(prefs.getString("Devel.ManualWindSpeed", "5"));
    }

    public static double getManualWindDir() {
        return Double.valueOf(prefs.getString("Devel.ManualWindDir", "42"));
    }

    /**
     * Stored by name under LandingDetectionType. Renaming a constant makes stored values fall back
     * to LANDING_AUTOMATIC in getLandingDetection.
     */
    public enum LandingDetection {
        LANDING_AUTOMATIC,
        LANDING_MANUAL,
        LANDING_NODETECTION
    }
}
