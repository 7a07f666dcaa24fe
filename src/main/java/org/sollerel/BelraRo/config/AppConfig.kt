package org.sollerel.BelraRo.config

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Build
import android.os.Environment
import android.view.Surface
import android.view.WindowInsets
import android.view.WindowManager
import android.util.DisplayMetrics
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.widget.draw.GaugeRenderer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.stream.JsonReader
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import org.sollerel.BelraRo.events.FlightEventType
import geodesy.LonLat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import org.greenrobot.eventbus.EventBus
import org.sollerel.BelraRo.AltSource
import org.sollerel.BelraRo.SensorType
import org.sollerel.BelraRo.sensors.SensorCollection
import org.sollerel.BelraRo.sensors.SensorConfig
import org.sollerel.BelraRo.zalrafen.DisplayCalibration
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.activelook.GWPageCollection
import org.sollerel.BelraRo.info.AirspaceLevel
import org.sollerel.BelraRo.info.FixProcessor
import org.sollerel.BelraRo.info.MeteoSource
import org.sollerel.BelraRo.info.VarioProfileConfig
import org.sollerel.BelraRo.live.LiveGson
import org.sollerel.BelraRo.theme.BlackTheme
import org.sollerel.BelraRo.theme.WhiteTheme
import org.sollerel.BelraRo.ui.ScreenMetrics
import org.sollerel.BelraRo.util.Logger
import org.sollerel.BelraRo.util.AppUtils
import org.sollerel.BelraRo.util.UnitPreference
import org.sollerel.BelraRo.widget.WidgetPage
import org.sollerel.BelraRo.widget.wp.WPEmpty
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.util.EnumSet
import java.util.GregorianCalendar
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Application singleton giving access to static resources and to the application configuration
 * stored in [SharedPreferences].
 */
typealias ConfigPreference<T> = TypedPreference<T>

/**
 * Both the listener that initialize registers on the main and device stores and a coroutine scope
 * delegated to MainScope(). Coroutines launched on this object therefore run on the main
 * dispatcher, and they keep running until the scope is cancelled.
 */
object AppConfig : OnSharedPreferenceChangeListener, CoroutineScope by MainScope() {

    // Set to true only as the last step of initialize. initialize returns at once while it and
    // _prefs are both set, and cachePrefs returns null while it is false.
    @JvmField
    var initialized = false

    /** Application context, set by [org.sollerel.BelraRo.App]. */
    @SuppressLint("StaticFieldLeak")
    @get:JvmName("contextValue")
    lateinit var context: Context
    /** Application context; throws when accessed before it was set. */
    @JvmStatic
    val appContext: Context get() = context
    // Function form of the same lateinit context. Like the property, it throws
    // UninitializedPropertyAccessException if called before initialize or App has set the context.
    @JvmStatic
    fun appContext(): Context = context

    // The main store, opened by initialize under the package name plus "_preferences". Reading it
    // or prefsInstance earlier throws, which is why mainPrefs checks isInitialized before handing
    // it out.
    lateinit var _prefs: SharedPreferences
    /** Direct access to [SharedPreferences]. */
    val prefsInstance: SharedPreferences get() = _prefs

    /** The device's own preferences ("xcsens"): sensors, credentials; not exported with the configuration. */
    @JvmField
    var _sensPrefs: SharedPreferences? = null

    /** The secured preference store, set by [org.sollerel.BelraRo.App]. */
    @SuppressLint("StaticFieldLeak")
    @JvmField
    var securePrefs: SecuredPreferenceStore? = null
    // Read-only view of securePrefs. checkPro, storeSecure and debugTimestamp read it and take the
    // null case as "no secure store": they return false, return false after logging, or return a
    // fixed marker string.
    val _secPrefStore: SecuredPreferenceStore? get() = securePrefs

    // Set by initialize from the application context. string, getString, mapValue, resourcesGetter
    // and displayMetrics all go through it, so each of them throws if called before it is set.
    @get:JvmName("resourcesValue")
    lateinit var resources: Resources

    /** Direct access to [Resources]. */
    val resourcesInstance: Resources get() = resources

    var typefaceRegular: Typeface? = null

    var typefaceBold: Typeface? = null

    var orientationCount = 0

    // Replaced with new ScreenMetrics for the given activity on every applyOrientationSetting
    // call. It is lateinit, so reading it before the first orientation call throws.
    lateinit var display: org.sollerel.BelraRo.config.ScreenMetrics

    val pageList = ArrayList<WidgetPage>()
    val widgetPages = ArrayList<WidgetPage>()
    val pendingPages = ArrayList<WidgetPage>()
    val pendingLayouts = ArrayList<WidgetPage>()

    // Keyed by preference key. onSharedPreferenceChanged, refresh and importPreferences look
    // entries up here to clear their cached values, so an entry missing from this map keeps a
    // stale cache after an outside write.
    @JvmField
    val preferenceEntries = LinkedHashMap<String, PreferenceEntry<*>>()

    /** The entries of each store, by the entry's type number (see [SharedPrefsProvider]). */
    @JvmField
    val prefEntries = ArrayList<PreferenceEntry<*>>()
    @JvmField
    val sensPrefEntries = ArrayList<PreferenceEntry<*>>()
    @JvmField
    val cachePrefEntries = ArrayList<PreferenceEntry<*>>()
    @JvmField
    val securedPrefEntries = ArrayList<PreferenceEntry<*>>()

    var cachedString: String? = null

    // Cached info about Pro status
    var proCache: Boolean? = null

    var cachedVolume = null as Int?

    /** Timezone configured on the device. */
    @JvmField
    val zoneId: ZoneId = try {
        // ZoneId.systemDefault throws when the device's zone id cannot be resolved. The catch logs
        // the error and falls back to UTC, so building the object does not fail on a bad zone.
        ZoneId.systemDefault()
    } catch (e: Exception) {
        Logger.logErrorTagged("config", "zoneId error: $e")
        ZoneId.of("UTC")
    }

    // The set is insertion-ordered, so a listener added twice is held once and listeners are
    // called in the order they were added. addListener, removeListener and the snapshot taken on
    // each change all guard it with synchronized(this).
    private val listeners = LinkedHashSet<OnSharedPreferenceChangeListener>()

    // Lazy holder of the shared Gson instance; LiveGson.gson is not touched until value is first
    // read.
    val lazyValue = lazy { LiveGson.gson }

    // The default of -1 makes a store that never had a version written read as -1.
    @JvmField
    val configVersion = IntPreference("App.Config.Version", -1, 3)
    @JvmField
    val sollerelUsername = ConfigPreference("SolleRel.Username", "", 2)
    @JvmField
    val sollerelPassword = ConfigPreference("SolleRel.Password", "", 2)
    @JvmField
    val sollerelAuthToken = ConfigPreference("SolleRel.AuthToken", "", 2)
    // checkPro compares the remembered Pro user id with this uid, and isSpecialUid and
    // isUidAllowed test it against their literal lists. setAuthToken writes it together with the
    // auth token, and clearAuthToken clears both.
    val secSollerelUid = ConfigPreference("Sec.Sollerel.Uid", "", 4)
    @JvmField
    val pilotName = ConfigPreference("Pilot.Name", "")
    @JvmField
    val gliderName = ConfigPreference("Glider.Name", "")
    val gliderCtg = ConfigPreference("Glider.Ctg", "")
    val gliderCtgHG = ConfigPreference("Glider.CtgHG", "")
    @JvmField
    val gliderFaiClass = ConfigPreference("Glider.FAIClass", "3")
    val gliderEngineType = ConfigPreference("Glider.EngineType", "T")
    val gliderListRefreshed = ConfigPreference("Internal.GliderListRefreshed", "", 3)
    // finishInit calls ensureGpsSourceNotIgc, which resets this to SENSOR unless
    // devRememberIgcReplay is on. An IGC replay source therefore does not last past a restart
    // unless that switch is set.
    @JvmField
    val testingGpsSource = ConfigPreference("Testing.GPSSource", AltSource.SENSOR, 3)
    @JvmField
    val externalGps = ConfigPreference("Sensors.ExternalGPS", false)
    val forceLocationApi = ConfigPreference("Sensors.ForceLocationApi", false)
    val internalBarometer = ConfigPreference("Sensors.InternalBarometer", true)
    val externalBarometer = ConfigPreference("Sensors.ExternalBarometer", false)
    val hasNmea = ConfigPreference("Internal.HasNMEA", false, 3)
    val trackingRunning = ConfigPreference("Internal.TrackingRunning", false, 3)
    val cameraBack = ConfigPreference("Internal.CameraBack", true, 3)
    val volumeInitial = IntPreference("Internal.VolumeInitial", -1, 3)
    val volumeSkipWarning = ConfigPreference("Internal.VolumeSkipWarning", false, 3)

    init {
        // Created for the side effects of its construction only
        ConfigPreference("Internal.SkipSecProvWarn", false, 3)
    }

    val externalWind = ConfigPreference("Sensors.ExternalWind", false)
    val externalWindRotate = ConfigPreference("Sensors.ExternalWindRotate", false)
    val externalAirspeed = ConfigPreference("Sensors.ExternalAirspeed", false)
    val internalCompass = ConfigPreference("Sensors.InternalCompass", false)
    @JvmField
    val compassAccuracy = IntPreference("Internal.CompassAccuracy", 0, 3)
    val qnhNetworkSource = ConfigPreference("Sensors.QnhNetworkSource", false)
    val qnhNetworkSourceType = ConfigPreference("Sensors.QnhNetworkSourceType", MeteoSource.METEO)
    val autoUpdateManual = ConfigPreference("Sensors.AutoUpdateManual", true)
    val manualQnh = ConfigPreference("Sensors.ManualQnh", 1013.0f)
    val lastNetValue = ConfigPreference("Sensors.LastNetValue", 1013.0f, 3)
    val lastNetTime: ConfigPreference<Long> = ConfigPreference("Sensors.LastNetTime", 3, null)
    val lastNetLocation = ConfigPreference("Sensors.LastNetLocation", "", 3)
    val flarmExpirationDate = ConfigPreference("Internal.FlarmExpirationDate", "", 3)
    val xcNavigationVisited = ConfigPreference("Internal.XCNavigationVisited", false, 3)
    val flarmDbVisited = ConfigPreference("Internal.FlarmDbVisited", false, 3)
    @JvmField
    val activeLookName = ConfigPreference("ActiveLook.Name", "")
    val activeLookDevice = ConfigPreference("ActiveLook.Device", "")
    val activeLookDevInfo = ConfigPreference("Internal.ActiveLookDevInfo", "", 3)
    @JvmField
    val activeLookOldFw = ConfigPreference("Internal.ActiveLookOldFw", false, 3)
    val activeLookAlb = ConfigPreference("ActiveLook.Alb", false)
    val activeLookLuma = IntPreference("ActiveLook.Luma", 4, 1)
    val activeLookHShift = IntPreference("ActiveLook.HShift", 0, 1)
    val activeLookVShift = IntPreference("ActiveLook.VShift", 0, 1)
    val develActiveLookBitmap = ConfigPreference("Devel.ActiveLookBitmap", false, 3)
    // The default is a lambda calling loadActiveLookDefault, which opens the bundled raw layout
    // resource and decodes it with kotlinx.serialization on each call. The serializer is cast to
    // KSerializer<GWPageCollection> to match the entry's type.
    val activeLookLayout = ObjectPreference("ActiveLook.Layout", GWPageCollection.Companion.serializer() as KSerializer<GWPageCollection>, { loadActiveLookDefault() })
    @JvmField
    val bluetoothAddress = ConfigPreference("Sensors.Bluetooth.Address", "")
    val bluetoothName = ConfigPreference("Sensors.Bluetooth.Name", "")
    // Holds a BluetoothDevice type constant. storeBluetoothDevice writes DEVICE_TYPE_UNKNOWN here
    // when the device is cleared.
    val bluetoothType = IntPreference("Sensors.Bluetooth.Type", 0, 1)
    @JvmField
    val usbBaudrate = ConfigPreference("Sensors.USB.Baudrate", 115200)
    @JvmField
    val networkPort = ConfigPreference("Sensors.Network.Port", 10110)
    @JvmField
    val networkHost = ConfigPreference("Sensors.Network.Host", "")
    @JvmField
    val soundButtonClick = ConfigPreference("Sound.ButtonClick", true)
    val varioBeepLimit = ConfigPreference("Sensors.AcousticVario.BeepLimit", 0.2f)
    val varioBueeLimit = ConfigPreference("Sensors.AcousticVario.BueeLimit", 2.0f)
    val varioAveraging = ConfigPreference("Sensors.AcousticVario.Averaging", 0.2f)
    val varioLongAveraging = ConfigPreference("Sensors.AcousticVario.LongAveraging", 10.0f)
    val varioMuteWhenLanded = ConfigPreference("Sensors.AcousticVario.MuteWhenLanded", false)
    val varioWarnNoData = ConfigPreference("Sensors.AcousticVario.WarnNoData", true)
    val varioWeakLiftVolume = IntPreference("Sensors.AcousticVario.WeakLiftVolume", 100, 1)
    val varioAvgLift = ConfigPreference("Sensors.AcousticVario.AvgLift", true)
    val varioEnabled = ConfigPreference("Sensors.AcousticVario.Enabled", false)
    val varioVolume = IntPreference("Sensors.AcousticVario.Volume", 100, 1)
    val varioCustomProfileEnabled = ConfigPreference("Sensors.AcousticVario.CustomProfileEnabled", false)
    // The default profile comes from SoundCustomizationActivity.defaultProfile and is given with
    // the kotlinx serializer of VarioProfileConfig.
    @JvmField
    val varioProfile = ObjectPreference(VarioProfileConfig.serializer(), SoundCustomizationActivity.defaultProfile)
    val varioDynamicFreq = ConfigPreference("Sensor.AcousticVario.DynamicFreq", false)
    val baroLowPassFilterWeight = ConfigPreference("Sensors.Barometer.LowPassFilterWeight", 0.03f)
    @JvmField
    val fullscreen = ConfigPreference("Display.Fullscreen", true)
    // applyOrientation copies this value straight into the window's screenBrightness. A negative
    // value there, such as the default -1, makes the window follow the system brightness.
    @JvmField
    val brightness = ConfigPreference("_temp.brightness", -1.0f, 3)
    // applyOrientationSetting switches on the ordinal of this enum rather than on its constants.
    // The declaration order of ScreenOrientation's constants therefore decides what each stored
    // value does, and reordering them changes behaviour.
    @JvmField
    val orientation = ConfigPreference("Display.Orientation", ScreenOrientation.PORTRAIT)
    @JvmField
    val repaintInterval = ConfigPreference("Display.RepaintInterval", "500")
    @JvmField
    val widgetTitleSize = ConfigPreference("Display.WidgetTitleSize", "100")
    @JvmField
    val widgetTitleFont = ConfigPreference("Display.WidgetTitleFont", "default")
    val widgetTitleColor = IntPreference("Display.WidgetTitleColor", Color.rgb(127, 127, 127), 1)
    val widgetTitleOutline = ConfigPreference("Display.WidgetTitleOutline", false)
    // Stored under the widget-title outline colour key and defaulting to the white theme's
    // background. currentThemeColor returns it only while checkPro(false) is true, and the aliases
    // widgetTitleOutlineColor and secondaryColor name the same entry.
    val orientationColor = IntPreference("Display.WidgetTitleOutlineColor", WhiteTheme.backgroundColor, 1)
    @JvmField
    val language = ConfigPreference("Display.Language", "")
    val extSensors = EnumSetPreference(EnumSet.noneOf(SensorType::class.java))
    val builtInFanet = ConfigPreference("Sensors.BuiltInFanet", false)
    @JvmField
    val igcReplayFilename = ConfigPreference("Testing.IGCReplayFilename", "", 3)
    // Holds the simple class name of a renderer under org.sollerel.BelraRo.theme. ensureTheme
    // instantiates that class by reflection. applyTheme, currentThemeColor and defaultOutlineColor
    // only test whether the name contains "Black".
    @JvmField
    val theme = ConfigPreference("Display.Theme", "WhiteTheme")
    @JvmField
    val screenOccupationX = IntPreference("App.ScreenOccupation.X", 0, 3)
    @JvmField
    val screenOccupationY = IntPreference("App.ScreenOccupation.Y", 0, 3)
    @JvmField
    val firstStart = ConfigPreference("FirstStart", true, 3)
    val testingLog = ConfigPreference("Testing.Log", false, 1)
    val testingExternalSensorLog = ConfigPreference("Testing.ExternalSensorLog", false, 1)
    val testingInternalSensorLog = ConfigPreference("Testing.InternalSensorLog", false, 1)
    val gliderTrimSpeed = ConfigPreference("Glider.TrimSpeed", 38.0f)
    val gliderGoalGlideRatio = ConfigPreference("Glider.GoalGlideRatio", 9.0f)
    val firstRunWizardAgain = ConfigPreference("Testing.FirstRunWizardAgain", false, 1)
    // The sign decides the meaning. scaledTriangle returns the negated value for a negative
    // setting and a percentage of the local side otherwise, so the default 20 on a local value of
    // 50 gives 10.
    @JvmField
    val triangleClosing = ConfigPreference("Contest.TriangleClosing", 20.0f)
    val coefVP5 = ConfigPreference("Contest.CoefVP5", 1.0f)
    val coefPT = ConfigPreference("Contest.CoefPT", 1.2f)
    val coefFT = ConfigPreference("Contest.CoefFT", 1.4f)
    @JvmField
    val webViewDebug = ConfigPreference("Testing.WebViewDebug", false, 3)
    // -1 means the key is unbound. keyBindingValue turns -1 into null, and setKeyBinding writes -1
    // when unbinding or when another action takes over the same key code.
    @JvmField
    val keyEnterPan = IntPreference("Keys.EnterPan", -1, 1)
    @JvmField
    val keyMenu = IntPreference("Keys.Menu", -1, 1)
    @JvmField
    val keyNextPage = IntPreference("Keys.NextPage", -1, 1)
    @JvmField
    val keyPreviousPage = IntPreference("Keys.PreviousPage", -1, 1)
    @JvmField
    val keyZoomIn = IntPreference("Keys.ZoomIn", -1, 1)
    @JvmField
    val keyZoomOut = IntPreference("Keys.ZoomOut", -1, 1)
    @JvmField
    val keyMapPanLeft = IntPreference("Keys.MapPanLeft", -1, 1)
    @JvmField
    val keyMapPanRight = IntPreference("Keys.MapPanRight", -1, 1)
    @JvmField
    val keyMapPanUp = IntPreference("Keys.MapPanUp", -1, 1)
    @JvmField
    val keyMapPanDown = IntPreference("Keys.MapPanDown", -1, 1)
    @JvmField
    val keyPrevWaypoint = IntPreference("Keys.PrevWaypoint", -1, 1)
    @JvmField
    val keyNextWaypoint = IntPreference("Keys.NextWaypoint", -1, 1)
    @JvmField
    val keyBrightnessInc = IntPreference("Keys.BrightnessInc", -1, 1)
    @JvmField
    val keyBrightnessDec = IntPreference("Keys.BrightnessDec", -1, 1)
    val proximityScreenOn = ConfigPreference("Keys.ProximityScreenOn", false)
    val mapPanStepSize = ConfigPreference("Keys.MapPanStepSize", 33.3f)
    val eventMapping = ConfigPreference("EventMapping", "")
    val mutePhone = ConfigPreference("Tweak.MutePhone", false)
    val rejectCalls = ConfigPreference("Tweak.RejectCalls", false)
    val blockKeys = ConfigPreference("Tweak.BlockKeys", true)
    val audioFocus = ConfigPreference("Tweak.AudioFocus", false)
    val keepDisplayOn = ConfigPreference("Tweak.KeepDisplayOn", true)
    val volumeUp = ConfigPreference("Tweak.VolumeUp", true)
    val volumePct = IntPreference("Tweak.VolumePct", 100, 1)
    val masterSyncAutoOff = ConfigPreference("Tweak.MasterSyncAutoOff", false)
    val disableNotif = ConfigPreference("Tweak.DisableNotif", false)
    val disableHwAccel = ConfigPreference("Tweak.DisableHWAccel", false)
    val masterSyncWasEnabled = ConfigPreference("_temp.masterSyncWasEnabled", false, 3)
    // -1 means no mute state was saved. unmuteIfNeeded restores the stored mode only when this
    // differs from -1, then sets it back to -1.
    val lastMuteState = IntPreference("_temp.lastMuteState", -1, 3)
    // Uses the class-based constructor with a Gson JsonElement type, unlike activeLookLayout and
    // varioProfile, which pass kotlinx serializers. The default is a new empty JsonObject.
    val navigationState = ObjectPreference("Navigation.State", JsonElement::class.java, { JsonObject() })
    // homeLonLat builds a LonLat from guessLongitude and then guessLatitude, widened to doubles.
    // Until a position is written, that gives longitude -40 and latitude 40.
    val guessLongitude = ConfigPreference("App.GuessLongitude", -40.0f, 3)
    val guessLatitude = ConfigPreference("App.GuessLatitude", 40.0f, 3)
    val stateSync = IntPreference("State.Sync", 0, 3)
    val unitDistance = ConfigPreference("Unit.Distance", PreferenceDefaults.distanceUnits)
    val unitCompetitionDistance = ConfigPreference("Unit.CompetitionDistance", PreferenceDefaults.competitionDistanceUnits)
    val unitAltitude = ConfigPreference("Unit.Altitude", PreferenceDefaults.altitudeUnits)
    val unitAirspaceAltitude = ConfigPreference("Unit.AirspaceAltitude", PreferenceDefaults.airspaceAltitudeUnits)
    val unitSpeed = ConfigPreference("Unit.Speed", PreferenceDefaults.speedUnits)
    val unitWindSpeed = ConfigPreference("Unit.WindSpeed", PreferenceDefaults.windSpeedUnit)
    val unitVerticalSpeed = ConfigPreference("Unit.VerticalSpeed", PreferenceDefaults.verticalSpeedUnits)
    val soundBatteryLevel = ConfigPreference("Sound.BatteryLevel", true)
    val soundBatteryDCharge = ConfigPreference("Sound.BatteryDCharge", true)
    val soundGpsOk = ConfigPreference("Sound.GpsOK", true)
    val soundBtOk = ConfigPreference("Sound.BtOK", true)
    val soundBtKo = ConfigPreference("Sound.BtKO", true)
    val soundTakeoff = ConfigPreference("Sound.Takeoff", true)
    val soundLanding = ConfigPreference("Sound.Landing", true)
    val soundCompSSSCrossed = ConfigPreference("Sound.CompSSSCrossed", true)
    val soundCompTurnpointCrossed = ConfigPreference("Sound.CompTurnpointCrossed", true)
    val soundCompEssCrossed = ConfigPreference("Sound.CompESSCrossed", true)
    val soundCompGoalCrossed = ConfigPreference("Sound.CompGoalCrossed", true)
    val soundAirspaceCrossed = ConfigPreference("Sound.AirspaceCrossed", true)
    val soundAirspaceRedWarn = ConfigPreference("Sound.AirspaceRedWarn", true)
    val soundAirspaceOrangeWarn = ConfigPreference("Sound.AirspaceOrangeWarn", true)
    val soundLivetrackMessage = ConfigPreference("Sound.LivetrackMessage", true)
    val soundObstacle = ConfigPreference("Sound.Obstacle", true)
    @JvmField
    val waypointFiles = ObjectPreference("Navigation.WaypointFiles", WaypointFiles::class.java, PreferenceDefaults.waypointFiles)
    @JvmField
    val airspaceFiles = ObjectPreference("Airspace.Files", Array<String>::class.java, { arrayOf<String>() })
    val airspaceState = ObjectPreference("Airspace.State", JsonObject::class.java, { JsonObject() })
    val airspaceMaxDiscoverDistance = IntPreference("Airspace.MaxDiscoverDistnace", 10000, 1)
    val sharktoothBorderEnabled = ConfigPreference("Airspace.SharktoothBorderEnabled", true)
    val sharktoothBorderZoom = IntPreference("Airspace.SharktoothBorderZoom", 27, 1)
    @JvmField
    val airspaceFilling = ConfigPreference("Airspace.Filling", FillStyle.NONE)
    val airspaceFillingAlpha = IntPreference("Airspace.Filling.Alpha", 45, 1)
    val labelsAlways = ConfigPreference("Airspace.LabelsAlways", false)
    val labelsForTemporaryAlways = ConfigPreference("Airspace.LabelsForTemporaryAlways", true)
    val labelsSkipAmsl = ConfigPreference("Airspace.LabelsSkipAMSL", false)
    val labelsZoom = IntPreference("Airspace.LabelsZoom", 21, 1)
    @JvmField
    val airspaceAutoUpdate = ConfigPreference("Airspace.autoUpdate", true)
    val airspaceForceGpsAltitude = ConfigPreference("Airspace.ForceGpsAltitude", false)
    val obstaclesSafeDistanceTime = IntPreference("Obstacles.SafeDistanceTimeS", 16, 1)
    val obstaclesSafeAltMargin = IntPreference("Obstacles.SafeAltMargin", 60, 1)
    val obstaclesShowLabelsOnMap = ConfigPreference("Obstacles.ShowLabelsOnMap", true)
    val shootEventObstacle = ConfigPreference("Airspace.ShootEventObstacle2", true)
    val eventSuppressionObstacle = IntPreference("Airspace.EventSuppressionObstacle2", 5000, 1)
    val shootEventOrange = ConfigPreference("Airspace.ShootEventOrange", false)
    val shootEventRed = ConfigPreference("Airspace.ShootEventRed", true)
    val shootEventInside = ConfigPreference("Airspace.ShootEventInside", true)
    val eventLabelOrange = ConfigPreference("Airspace.EventLabelOrange", false)
    val eventLabelRed = ConfigPreference("Airspace.EventLabelRed", true)
    val eventLabelInside = ConfigPreference("Airspace.EventLabelInside", true)
    val eventSuppressionOrange = IntPreference("Airspace.EventSuppressionOrange", 10000, 1)
    val eventSuppressionRed = IntPreference("Airspace.EventSuppressionRed", 10000, 1)
    val eventSuppressionInside = IntPreference("Airspace.EventSuppressionInside", 10000, 1)
    val landingDetectionType = ConfigPreference("LandingDetectionType", LandingDetectionMode.LANDING_AUTOMATIC)
    val livetrackEnabled = ConfigPreference("Livetrack.Enabled", false)
    val livetrackClaimContest = ConfigPreference("Livetrack.ClaimContest", true)
    val livetrackShowPublic = ConfigPreference("Livetrack.ShowPublic", true)
    val livetrackFlightPublic = ConfigPreference("Livetrack.FlightPublic", true)
    val liveTempDontShare = ConfigPreference("Internal.LiveTempDontShare", false, 3)
    val liveTempShortDelay = ConfigPreference("Internal.LiveTempShortDelay", false, 3)
    // In m/s, as the speedThreshold alias notes; 1.6666667 is 6 km/h divided by 3.6.
    val takeoffSpeed = ConfigPreference("TakeoffSpeed", 1.6666667f)
    val livetrackQuickMessages = ObjectPreference("Livetrack.QuickMessages", Array<String>::class.java, PreferenceDefaults.quickMessages)
    val mapsforgeMapFiles = ObjectPreference("Mapsforge.MapFiles", Array<String>::class.java, { arrayOf<String>() })
    val mapsforgeThemeFile = ConfigPreference("Mapsforge.ThemeFile", "")
    val devSollerelApiDev = ConfigPreference("Devel.SolleRelAPIDev", false, 3)
    val devLivetrackApiDev = ConfigPreference("Devel.LivetrackAPIDev", false, 3)
    val devOAuthApiDev = ConfigPreference("Devel.OAuthAPIDev", false, 3)
    val devBssApiDev = ConfigPreference("Devel.BssAPIDev", false, 3)
    val devSyncApiDev = ConfigPreference("Devel.SyncAPIDev", false, 3)
    val devAirspaceApiDev = ConfigPreference("Devel.AirspaceAPIDev", false, 3)
    val devLivetrackDuringReplay = ConfigPreference("Devel.LivetrackDuringReplay", false, 3)
    val devRememberIgcReplay = ConfigPreference("Devel.RememberIGCReplay", false, 3)
    val devLogSensors = ConfigPreference("Devel.LogSensors", false, 3)
    val devShowAllEvents = ConfigPreference("Devel.ShowAllEvents", false, 3)
    val devDoNotDeleteShortTracklog = ConfigPreference("Devel.DoNotDeleteShortTracklog", false, 3)
    val devManualWind = ConfigPreference("Devel.ManualWind", false, 3)
    val devManualWindSpeed = ConfigPreference("Devel.ManualWindSpeed", 5.0f, 3)
    val devManualWindDir = ConfigPreference("Devel.ManualWindDir", 42.0f, 3)
    val devShowObstaclePolygon = ConfigPreference("Devel.ShowObstaclePolygon", false, 3)
    // A set of ids. addProId copies the current value into a new HashSet before adding, so the
    // entry is given a new set object rather than having its held set changed in place.
    val proUids: ConfigPreference<Set<String>> = ConfigPreference(HashSet<String>())
    // checkPro uses this id when it is non-null and otherwise falls back to secProUserId.
    // storeSecure writes only this one.
    val secProUid: ConfigPreference<String?> = ConfigPreference("Sec.ProUid")
    val secProUserId: ConfigPreference<String?> = ConfigPreference("Sec.ProUserId")
    // checkPro compares it with System.currentTimeMillis() / 1000, so it holds seconds.
    // proUpToString multiplies it by 1000 before formatting.
    val secProToTimestamp: ConfigPreference<Long> = ConfigPreference("Sec.ProToTimestamp", 4, null)
    // checkPro rejects Pro when the absolute value of this offset reaches one day, 86,400,000 ms.
    // It is the same entry as systemTimeOffset below.
    val secGpsTimeOffset: ConfigPreference<Long> = ConfigPreference("Sec.GpsTimeOffset", 4, null)
    val secTest = ConfigPreference("Sec.test", "", 4)
    /** The SNTP server the GPS rollover check compares the GPS time with (a placeholder; a setting points it at a reachable server). */
    @JvmField
    val ntpHost = ConfigPreference("Devel.NtpHost", "ntp.example")
    val sntpVsGpsOffset: ConfigPreference<Long> = ConfigPreference("Internal.SntpVsGpsOffset", 3, null)

    /** Get the extended layout of page, which is dictated by layout mode (screen size / orientation).
     * The layout is read from file; if the file doesn't exist, the default layout is used.
     * Returns array of JsonElement to be fed to [WidgetPage.parse]. */
    fun loadLayoutElements(context: Context, grid: ScreenMetrics): Array<JsonElement> {
        // A grid wider than tall reads landscape.layout; any other grid, square ones included,
        // reads portrait.layout. savePages and loadPagesOrDefault choose the file by the same
        // test, so a saved layout is read back for the same grid shape.
        val filename = if (grid.gridWidth > grid.gridHeight) "landscape.layout" else "portrait.layout"
        val file = File(context.filesDir, filename)
        if (file.exists()) {
            // use closes the reader both on the return and when Gson throws. A malformed file is
            // not caught here; the exception reaches the caller.
            JsonReader(FileReader(file)).use { reader ->
                return LiveGson.gson.fromJson(reader, Array<JsonElement>::class.java)
            }
        } else {
            // Use default layout from resources
            return LiveGson.gson.fromJson(DefaultLayouts.forGrid(context, grid), Array<JsonElement>::class.java)
        }
    }


    // secProToTimestamp is in seconds, so it is scaled to milliseconds for AppUtils.formatUtc.
    fun proUpToString(): String = AppUtils.formatUtc(secProToTimestamp.value * 1000)

    // Joins the localized "Pro up to" label and the formatted expiry with a single space.
    @JvmStatic
    fun proUpToLabel(): String = string(R.string.prefAboutProUpTo) + " " + proUpToString()


    /** Returns iso639-1 code of the language configured by the language setting. The language setting itself can be
     * empty which is handled here properly. */
    fun languageCode() = language.value.let { if (it == "") Locale.getDefault().language else it }

    // Hang gliders (FAI class "1") keep their category in a separate entry. Reads and writes must
    // go through gliderCtgValue and setGliderCtgValue to reach the key that matches the current
    // class.
    fun gliderCtgValue() = if (isHgGlider) gliderCtgHG.value else gliderCtg.value

    fun setGliderCtgValue(value: String) {
        if (isHgGlider) gliderCtgHG.value = value else gliderCtg.value = value
    }

    // Finds the stored code in the values array and returns the label at the same index in the
    // label array. A code not in the list gives an empty string through mapValue.
    fun gliderCtgName() = when {
        isHgGlider -> mapValue(gliderCtgHG.value, R.array.prefGliderCtgHGValues, R.array.prefGliderCtgHG)
        else -> mapValue(gliderCtg.value, R.array.prefGliderCtgValues, R.array.prefGliderCtg)
    }

    // Classes 11 and above count as competition classes: "12" is true and "3" is false.
    val isCompetitionFaiClass: Boolean get() = AppUtils.parseIntOrDefault(3, gliderFaiClass.value) >= 11

    // Classes 11 to 16 get their letter codes and every other class reads as FAI- plus the class.
    val faiClassLabel: String get() {
        val faiClassName = when (gliderFaiClass.value) {
            "11" -> "RPF"
            "12" -> "RPL"
            "13" -> "RAL"
            "14" -> "RWL"
            "15" -> "RWF"
            "16" -> "RGL"
            else -> "FAI-${gliderFaiClass.value}"
        }
        // For competition classes the label adds "2" when the category is "T" and "1" otherwise,
        // then the engine type. Class "12" with category "A" and engine "T" gives "RPL1T"; class
        // "3" gives "FAI-3" with nothing added.
        return if (isCompetitionFaiClass) faiClassName + (if (isTextT()) "2" else "1") + gliderEngineType.value
        else faiClassName
    }

    val isHgGlider: Boolean get() = gliderFaiClass.value == "1"

    // True for classes "3", "11" and "12" only, compared as strings.
    val isFaiLowClass: Boolean get() = gliderFaiClass.value.let{ it == "3" || it == "11" || it == "12" }


    /** Saves [json] as the current page layout. With [ImportMode.ADD_PAGES], the currently stored pages are
     * appended to it.
     *
     * @param importConfigType in what way to import the json config
     */
    fun reloadPages(context: Context, grid: ScreenMetrics, json: ArrayList<WidgetPage>, importConfigType: ImportMode) {
        // With ADD_PAGES the new pages come first and the pages already stored for this grid's
        // orientation follow. Any other mode replaces the stored pages with json alone.
        val pages = if (importConfigType == ImportMode.ADD_PAGES) ArrayList(json + loadPagesOrDefault(context, grid)) else json
        // saveToFile = true makes savePages post a sticky PagesChangedEvent after writing.
        savePages(context, grid, pages, saveToFile = true)
    }


    /** Update the screen brightness and orientation to the values defined in the configuration. */
    @JvmStatic
    fun applyDefaultOrientation(a: Activity) {
        applyOrientation(a, OrientationSetting.CONFIG)
    }

    /** Update the screen brightness and orientation to the values defined in the configuration. */
    @JvmStatic
    fun applyOrientation(a: Activity, orientation: OrientationSetting) {
        // While this activity is in front, the hardware volume keys adjust the music stream
        // instead of the ringer.
        a.volumeControlStream = AudioManager.STREAM_MUSIC
        // Window flags come first, then the requested orientation, then brightness from the
        // brightness entry.
        applyWindowFlags(a)
        applyOrientationSetting(a, orientation)
        with(a.window.attributes) {
            screenBrightness = brightness.value
        }
    }

    // True for zero and positive settings, which scaledTriangle treats as a percentage. The
    // isTriangleClosingPercent family of aliases returns this.
    val isTriangleClosingSet get() = triangleClosing.value >= 0

    // Returns the cached answer unless force is set. Otherwise it first caches false, so every
    // early rejection below is remembered until the cache is cleared. It rejects on a
    // GPS-to-system time offset of a day or more, on a missing remembered user id, and on an id
    // that fails the uid comparison. Only then does it compare the stored expiry, in seconds, with
    // the current time and cache the outcome.
    @JvmStatic
    fun checkPro(force: Boolean): Boolean {
        // Without the secure store there is nothing to check. This return leaves proCache as it
        // was.
        if (_secPrefStore == null) return false
        // A non-forced call reuses whatever was cached last, true or false.
        if (proCache != null && !force) return proCache!!
        // Pessimistic default: each of the early returns below leaves false in the cache.
        proCache = false
        // 1 × 24 × 3600 × 1000 = 86,400,000 ms, one day, so an offset of exactly one day already
        // fails.
        if (abs(secGpsTimeOffset.value) >= 1L * 24 * 3600 * 1000) {
            Logger.logInfo("Not pro; code: 0x70")
            return false
        }
        // secProUid takes priority; secProUserId is read only when it is null.
        val rememberedUserId = (secProUid.value ?: secProUserId.value)
        if (rememberedUserId == null) {
            Logger.logInfo("Not pro; code: 0x115e30")
            return false
        }
        if (rememberedUserId != "00000000-0000-0000-0000-000000000000" &&
            rememberedUserId != secSollerelUid.value) {
            Logger.logInfo("Not pro; code: 0x115e3")
            return false
        }
        // Expiry in seconds against the current time in seconds: a stored 2000 counts as Pro only
        // while the current time divided by 1000 is below 2000.
        proCache = secProToTimestamp.value > System.currentTimeMillis() / 1000;
        return proCache!!
    }

    // Returns the first action whose key entry holds code, or null. setKeyBinding keeps at most
    // one action per code, so for bindings written through it the first match is the only one.
    fun keyBindingFor(code: Int): MapKeyAction? = MapKeyAction.values().find { it.pref.value == code }

    // The dev switch replaces the configured live server with a fixed test endpoint; otherwise the
    // value comes from liveApiUrlSetting.
    val liveApiUrl: String get() = if (devLivetrackApiDev.value) "https://live2.test.flightportal.example/api/" else liveApiUrlSetting.value

    /** Fail-proof version of [parseLayout]. Returns a single empty page in case of any parsing error. */
    fun loadFailOverLayout(context: Context, fix: FixProcessor, grid: ScreenMetrics, layout: String): ArrayList<WidgetPage> {
        // Wraps parseLayout so that a malformed layout, or a page whose loading throws, never
        // reaches the caller.
        return try {
            parseLayout(context, fix, grid, layout)
        } catch (err: Throwable) {
            Logger.logErrorWithException("loadFailOverLayout() tries to fail", err)
            // The fallback page is initialized as index 0 with the same FixProcessor and grid, so
            // this path always returns exactly one page.
            arrayListOf(WPEmpty().apply { init(0, fix, grid) })
        }
    }

    /** Parses given page setup json and returns a list of pages. Throws an exception on an error. */
    fun parseLayout(context: Context, fix: FixProcessor, grid: ScreenMetrics, pagesSerialized: String): ArrayList<WidgetPage> {
        // Gson reads the whole string as a JSON array. A string that is not a JSON array, or
        // malformed JSON, throws here.
        val jar = LiveGson.gson.fromJson(pagesSerialized, Array<JsonElement>::class.java)
        val retval = ArrayList<WidgetPage>()
        // Each element gets its array position as page index, even when WidgetPage.load returns
        // null for an earlier element. Indices can therefore skip numbers, e.g. 0 and 2 when
        // element 1 is dropped.
        jar.forEachIndexed { i, jsonElement ->
            WidgetPage.load(jsonElement, i, fix, grid, context)?.let { retval.add(it) }
        }
        // Zero pages is only logged and the empty list is returned. loadPagesOrDefault checks for
        // this case and falls back to the default layout.
        if (retval.isEmpty()) {
            Logger.logError("layout: loaded zero pages from layout json")
        }
        return retval
    }

    // Works on a copy, so the entry receives a new set and its setter sees a changed value.
    fun addProId(id: String) {
        val newS = HashSet<String>(proUids.value)
        newS.add(id)
        proUids.value = newS
    }

    fun prepareDirs(context: Context) {
        // Any failure is logged and swallowed, so startup goes on even if a directory could not be
        // made.
        try {
            advertDir(context).mkdirs()
            externalFilesDirMap()?.mkdirs()
            // The named data directories are created only while primary external storage is
            // mounted. Each externalDir call reaches configDir, whose mkdirs creates the
            // directory.
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                val dirs = DataDirectories.names
                // Walks indices 0 through 9 of DataDirectories.names.
                for (i in 0 until 10) {
                    externalDir(dirs[i])
                }
            }
        } catch (e: Throwable) {
            Logger.logErrorException(e)
        }
    }

    // Only builds the path under the cache directory; prepareDirs creates it.
    fun advertDir(context: Context) = File(context.cacheDir, "advert")

    /** Use the below methods to register or deregister a listener on [AppConfig].
     * Use this instead of [SharedPreferences.registerOnSharedPreferenceChangeListener] which works only on previously
     * used key.
     */
    fun addListener(l: OnSharedPreferenceChangeListener) {
        // The insertion goes through the same lock that onSharedPreferenceChanged takes while
        // copying the set.
        synchronized(this) {
            listeners.add(l)
        }
    }

    // The dev switch replaces the configured airspace server with a fixed test endpoint; otherwise
    // the value comes from airspaceApiUrlSetting.
    val airspaceApiUrl: String get() = if (devAirspaceApiDev.value) "https://airspace.test.flightportal.example/" else airspaceApiUrlSetting.value

    fun ensureGpsSourceNotIgc() {
        // Only an IGC source is reset, and only while devRememberIgcReplay is off; every other
        // source is kept.
        if (!devRememberIgcReplay.value && testingGpsSource.value == AltSource.IGC)
            testingGpsSource.value = AltSource.SENSOR
    }

    // True only when the stored uid equals one of the eight literal values below.
    val isSpecialUid get() = secSollerelUid.value in arrayOf(
        "Eho7ElNBBbPmqE9m2bIxtXyWtdeh",
        "B5u8oJjm7rbxZvMAjBDzwPWs7L8U",
        "Q75fkXze32e5Bcv4zuvsRQeILsg4",
        "CvurwbMsbrPXP1jkRVdGtbcFVIyO",
        "uAF4vLgmWROIhGhN2KHW2H0iEruX",
        "Msqj0KACOavKlbHg6Tqra26YYnIx",
        "gYpXWBkEUCMR6udm34QvrIox9MAQ",
        "jQ16xA7OH2HbFfi8jS5kBrBPcnQf"
    )

    // The six literals here are the first six of isSpecialUid's list, so any uid passing this
    // check passes isSpecialUid too. isSuperuser returns this value.
    val isUidAllowed get() = secSollerelUid.value in arrayOf(
        "Eho7ElNBBbPmqE9m2bIxtXyWtdeh",
        "B5u8oJjm7rbxZvMAjBDzwPWs7L8U",
        "Q75fkXze32e5Bcv4zuvsRQeILsg4",
        "CvurwbMsbrPXP1jkRVdGtbcFVIyO",
        "uAF4vLgmWROIhGhN2KHW2H0iEruX",
        "Msqj0KACOavKlbHg6Tqra26YYnIx",
    )

    // Serializes each page with toJson and writes the JSON array over the layout file of the
    // grid's orientation, then logs the size. Errors are logged and not rethrown, so the caller
    // gets no signal when the write fails.
    @JvmStatic
    fun savePages(context: Context, grid: ScreenMetrics, pages: ArrayList<WidgetPage>, saveToFile: Boolean) {
        // Save serialized pages into the layout file
        try {
            val jar = pages.map { it.toJson() }
            // toByteArray encodes in UTF-8, matching the UTF-8 decoding in loadPagesOrDefault.
            val data = LiveGson.gson.toJson(jar).toByteArray()
            val filename = if (grid.gridWidth > grid.gridHeight) "landscape.layout" else "portrait.layout"
            // MODE_PRIVATE replaces any existing file of that name, so the previous layout is
            // overwritten rather than appended to.
            val fos: FileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)
            fos.write(data)
            fos.close()
            val msg = String.format("Write done: file=%s/%s size=%d", context.filesDir, filename, data.size)
            Logger.logDebug(msg)
            // saveToFile only controls the event; the file is written in both cases.
            if (saveToFile) {
                // Posted sticky, so a subscriber that registers later still receives the most
                // recent page change.
                EventBus.getDefault().postSticky(PagesChangedEvent())
            }
        } catch (err: Throwable) {
            Logger.logErrorWithException("Cannot save page setup!", err)
        }
    }

    // Only requests the orientation. Unlike applyOrientation, it leaves window flags, brightness
    // and the volume stream as they are.
    fun applyConfigOrientation(a: Activity) {
        val orientation = OrientationSetting.CONFIG
        applyOrientationSetting(a, orientation)
    }

    // The stored orientation's ordinal picks a branch, and the caller's OrientationSetting refines
    // it. Ordinal 0 follows the sensor for CONFIG; when an orientation is forced, it keeps the
    // reverse variant if the display is already rotated that way. Ordinals 1 and 2 map to plain
    // landscape or portrait. Ordinals 3 and 4 prefer reverse landscape or reverse portrait. Each
    // reverse request falls back to the plain one if setting it throws.
    fun applyOrientationSetting(activity: Activity, orientation: OrientationSetting) {
        // Recomputed on every call, so display matches the activity before the orientation
        // request.
        display = org.sollerel.BelraRo.config.ScreenMetrics(activity)
        val widthPixels = resourcesInstance.displayMetrics.widthPixels

        // A stored ordinal above 4 reaches the else branch and throws
        // NoWhenBranchMatchedException.
        when (this.orientation.value.ordinal) {
            0 -> {
                // Activity.getDisplay exists from API 30. Older versions read the rotation from
                // the window manager's default display.
                val rotation: Any = if (Build.VERSION.SDK_INT >= 30) {
                    activity.display?.rotation ?: OrientationSetting.CONFIG
                } else {
                    (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
                }
                when (orientation) {
                    OrientationSetting.CONFIG -> {
                        // The sensor orientation lets the activity rotate freely with the device.
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    }
                    OrientationSetting.FORCE_LANDSCAPE -> {
                        // Keeps the side the device is on: ROTATION_270 asks for reverse
                        // landscape, and 90 or any other value asks for plain landscape.
                        when (rotation) {
                            Surface.ROTATION_270 -> {
                                try {
                                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                                } catch (err: Throwable) {
                                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                }
                            }
                            Surface.ROTATION_90 -> {
                                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            }
                            else -> {
                                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            }
                        }
                    }
                    OrientationSetting.FORCE_PORTRAIT -> {
                        // ROTATION_180 asks for reverse portrait, and 0 or any other value asks
                        // for plain portrait.
                        when (rotation) {
                            Surface.ROTATION_180 -> {
                                try {
                                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                                } catch (err: Throwable) {
                                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                }
                            }
                            Surface.ROTATION_0 -> {
                                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            }
                            else -> {
                                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            }
                        }
                    }
                }
            }
            // Ordinal 1: landscape unless portrait is forced.
            1 -> {
                when (orientation) {
                    OrientationSetting.CONFIG -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    OrientationSetting.FORCE_LANDSCAPE -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    OrientationSetting.FORCE_PORTRAIT -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }

            }
            // Ordinal 2: landscape only when it is forced; CONFIG and FORCE_PORTRAIT both give
            // portrait.
            2 -> {
                when(orientation) {
                    OrientationSetting.FORCE_LANDSCAPE -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    else -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
            // Ordinal 3: reverse landscape for CONFIG and FORCE_LANDSCAPE; FORCE_PORTRAIT gives
            // plain portrait.
            3 -> {
                when(orientation) {
                    OrientationSetting.CONFIG -> {
                        try {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        } catch (err: Throwable) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                    }
                    OrientationSetting.FORCE_LANDSCAPE -> {
                        try {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        } catch (err: Throwable) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                    }
                    OrientationSetting.FORCE_PORTRAIT -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
            // Ordinal 4: reverse portrait for CONFIG and FORCE_PORTRAIT; FORCE_LANDSCAPE gives
            // plain landscape.
            4 -> {
                when (orientation) {
                    OrientationSetting.CONFIG -> {
                        try {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        } catch (err: Throwable) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                    OrientationSetting.FORCE_LANDSCAPE -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    OrientationSetting.FORCE_PORTRAIT -> {
                        try {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        } catch (err: Throwable) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    // Index 0 of getExternalFilesDirs is the primary storage, so only a second entry is used, and
    // only while it is mounted; the result is Map/RoadMap under it. With fewer than two entries,
    // or an unmounted second one, the result is null.
    fun externalFilesDirMap(): File? {
        val dirs = appContext.getExternalFilesDirs(null)
        val res = if (dirs.size > 1) {
            val d = dirs[1]
            if (Environment.getExternalStorageState(d) == Environment.MEDIA_MOUNTED)
                File(d, "Map/RoadMap")
            else
                null
        } else {
            null
        }
        return res
    }

    // Keeps or clears the screen-on flag, hides or shows the status bar according to fullscreen,
    // and in every case lets the activity show over the lock screen. Exceptions are logged and not
    // rethrown.
    fun applyWindowFlags(a: Activity) {
        try {
            val window = a.window
            if (keepDisplayOn.value)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // API 30 and later use the insets controller; FLAG_FULLSCREEN is used only below API
            // 30.
            if (Build.VERSION.SDK_INT >= 30) {
                val insetsController = WindowCompat.getInsetsController(window, window.decorView)
                if (fullscreen.value) {
                    insetsController.hide(WindowInsets.Type.statusBars())
                    // With the bars hidden, a swipe shows them briefly, and they hide again
                    // without the app doing anything.
                    insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                } else {
                    insetsController.show(WindowInsets.Type.statusBars())
                }
            } else {
                if (fullscreen.value)
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                else
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            // Activity.setShowWhenLocked exists from API 27; older versions need the window flag.
            if (Build.VERSION.SDK_INT < 27) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            } else {
                a.setShowWhenLocked(true)
            }
        } catch (err: Exception) {
            Logger.logErrorException(err)
        }
    }

    fun storeBluetoothDevice(device: BluetoothDevice?) {
        // A null device clears all three fields, storing an empty name and address and the unknown
        // type.
        if (device == null) {
            bluetoothName.value = ""
            bluetoothType.value = BluetoothDevice.DEVICE_TYPE_UNKNOWN
            bluetoothAddress.value = ""
        } else {
            // The platform can report a null name, so it is stored as an empty string.
            bluetoothName.value = device.name ?: ""
            bluetoothType.value = device.type
            bluetoothAddress.value = device.address
        }
    }

    // True only for the two landscape constants; useLandscapeSplash returns this.
    fun isLandscapeOrientation(): Boolean =
        orientation.value == ScreenOrientation.LANDSCAPE ||
        orientation.value == ScreenOrientation.REVERSE_LANDSCAPE


    // Collects every edit in one editor and applies them together. A non-null code first unbinds,
    // by writing -1, every action that already holds it, keyBinding included, and then writes the
    // code for keyBinding. Null writes -1, which unbinds the action. For example, if ZoomIn holds
    // 24 and ZoomOut is then bound to 24, ZoomIn becomes -1 and ZoomOut 24.
    fun setKeyBinding(keyBinding: MapKeyAction, value: Int?) {
        val editor = prefsInstance.edit()
        // remove a previous key binding if another button binds to the same key
        if (value != null) {
            MapKeyAction.values().forEach {
                // keyBindingValue reads the committed store, not this editor, so it sees the
                // bindings as they were before this call.
                if (keyBindingValue(it) == value) {
                    editor.putInt(it.pref.key, -1)
                }
            }
        }
        editor.putInt(keyBinding.pref.key, value ?: -1)
        // apply writes to memory at once and to disk in the background. The change listener fires
        // for each key written, clearing the key entries' caches.
        editor.apply()
    }

    // Delegates to ensureTheme with the name held in the theme setting.
    @JvmStatic
    fun themeFor(c: GaugeRenderer?, grid: ScreenMetrics): GaugeRenderer {
        return ensureTheme(c, grid, theme.value)
    }

    // Writes the uid and expiry into the secure store, clears their caches and clears proCache, so
    // the next checkPro recomputes from the new values. Without a secure store it logs and returns
    // false, and nothing is written.
    fun storeSecure(sec_timestamp: Long, sec_userid: String): Boolean {
        proCache = null

        // The return true inside the let block leaves the whole function, so the log line below
        // runs only when the store is null.
        _secPrefStore?.let {
            secProUid.save(sec_userid, true)
            secProUid.cache = null

            secProToTimestamp.save(sec_timestamp, true)
            secProToTimestamp.cache = null
            proCache = null
            return true
        }
        Logger.logError("SecPref null")
        return false
    }

    // Keeps c only when its class name equals themeName exactly. Otherwise it instantiates the
    // named class under org.sollerel.BelraRo.theme by reflection. An unknown name, a class without
    // a no-argument constructor or a class that is not a GaugeRenderer falls back to a new
    // BlackTheme. Every path calls updateSize with the grid's width, scale and height.
    fun ensureTheme(c: GaugeRenderer?, grid: ScreenMetrics, themeName: String): GaugeRenderer =
        if (c == null || c::class.java.name != themeName) try {
            (Class.forName("org.sollerel.BelraRo.theme.$themeName").newInstance() as GaugeRenderer).apply {
                updateSize(grid.width, grid.scale, grid.height)
            }
        } catch (e: Exception) {
            Logger.log(5, null, null, e)
            BlackTheme().apply { updateSize(grid.width, grid.scale, grid.height) }
        } else {
            c.apply {
                updateSize(grid.width, grid.scale, grid.height)
            }
        }

    // Follows the same dev switch as airspaceApiUrl; airwebTopic returns this.
    val airspaceApiName get() = if (devAirspaceApiDev.value) "airspace-dev" else "airspace"

    /** Sound level of the given flight event, as set by the sound preferences. */
    @JvmStatic
    fun flightEventSoundLevel(event: FlightEventType): Int {
        // the sound page's state of the event: off (or neither sound nor notification) mutes it
        val soundEvent = org.sollerel.BelraRo.audio.SoundEvent.of(event)
        // An event with a sound-page entry gets level 1 when that entry is disabled, or when it
        // has neither sound nor notification on. Events without an entry skip this check and go
        // straight to the switch below.
        if (soundEvent != null) {
            val state = org.sollerel.BelraRo.audio.SoundStates.current().stateOf(soundEvent)
            if (!state.enabled || !(state.sound || state.notification)) return 1
        }
        // Level 1 is the muted level throughout. An enabled switch gives 2, a red airspace warning
        // 3, an airspace crossing 4 and an obstacle 5. For example, OBSTACLE returns 5 with
        // soundObstacle on and 1 with it off.
        return when (event) {
            // Baro checks always get level 1, whatever the switches say.
            FlightEventType.BARO_CHECK, FlightEventType.BARO_CHECK_2 -> 1
            FlightEventType.BATTERY_LEVEL_6, FlightEventType.BATTERY_LEVEL_5, FlightEventType.BATTERY_LEVEL_4,
            FlightEventType.BATTERY_LEVEL_3, FlightEventType.BATTERY_LEVEL_2, FlightEventType.BATTERY_LEVEL_1 ->
                if (soundBatteryLevel.value) 2 else 1
            FlightEventType.BATTERY_DISCHARGE_2, FlightEventType.BATTERY_DISCHARGE_1 ->
                if (soundBatteryDCharge.value) 2 else 1
            FlightEventType.GPS_OK -> if (soundGpsOk.value) 2 else 1
            FlightEventType.BT_OK -> if (soundBtOk.value) 2 else 1
            FlightEventType.BT_KO -> if (soundBtKo.value) 2 else 1
            FlightEventType.TAKEOFF -> if (soundTakeoff.value) 2 else 1
            FlightEventType.LANDING, FlightEventType.LANDING_2 -> if (soundLanding.value) 2 else 1
            FlightEventType.COMP_SSS_CROSSED -> if (soundCompSSSCrossed.value) 2 else 1
            FlightEventType.COMP_TURNPOINT_CROSSED -> if (soundCompTurnpointCrossed.value) 2 else 1
            // COMP_START reads the same switch as COMP_TURNPOINT_CROSSED.
            FlightEventType.COMP_START -> if (soundCompTurnpointCrossed.value) 2 else 1
            FlightEventType.COMP_ESS_CROSSED -> if (soundCompEssCrossed.value) 2 else 1
            FlightEventType.COMP_GOAL_CROSSED -> if (soundCompGoalCrossed.value) 2 else 1
            FlightEventType.AIRSPACE_CROSSED_2, FlightEventType.AIRSPACE_CROSSED_1 -> if (soundAirspaceCrossed.value) 4 else 1
            FlightEventType.AIRSPACE_RED_WARNING -> if (soundAirspaceRedWarn.value) 3 else 1
            FlightEventType.AIRSPACE_ORANGE_WARNING -> if (soundAirspaceOrangeWarn.value) 2 else 1
            FlightEventType.LIVETRACK_MESSAGE -> if (soundLivetrackMessage.value) 2 else 1
            FlightEventType.OBSTACLE -> if (soundObstacle.value) 5 else 1
            // MUTE and every event not listed get level 2 regardless of the settings.
            FlightEventType.MUTE -> 2
            else -> 2
        }
    }

    /** Return if labels should be visible in the map at the current [zoom] level. */
    fun labelsVisible(zoom: Int, isTemporary: Boolean): Boolean =
        labelsAlways.value || (isTemporary && labelsForTemporaryAlways.value) || zoom >= labelsZoom.value

    // The position of value in the listKeys array selects the entry of the listValues array. A
    // missing value, null included, or an index past the end of the label array gives an empty
    // string. For example, values [A, B, C], labels [x, y] and value C give index 2, which is not
    // below 2, so the result is empty.
    fun mapValue(value: String?, listKeys: Int, listValues: Int): String {
        val idx = resourcesInstance.getStringArray(listKeys).indexOf(value)
        val entries = resourcesInstance.getStringArray(listValues)
        return if (idx < 0 || idx >= entries.size) "" else entries[idx]
    }

    // Only ORANGE, RED and INSIDE are gated by settings; any other level returns false.
    fun airspaceLevelEnabled(level: AirspaceLevel): Boolean = when(level) {
        AirspaceLevel.ORANGE -> shootEventOrange.value
        AirspaceLevel.RED -> shootEventRed.value
        AirspaceLevel.INSIDE -> shootEventInside.value
        else -> false
    }

    // Reads the main store directly rather than the entry's cached value, so it always reflects
    // the last committed binding.
    fun keyBindingValue(key: MapKeyAction): Int? {
        return prefsInstance.getInt(key.pref.key, -1).takeIf { it != -1 }
    }

    // Same pattern as the live and airspace URLs: the dev switch picks a fixed test endpoint,
    // otherwise the setting's value is used.
    fun syncApiUrl(): String {
        return if (devSyncApiDev.value) "https://sync.test.flightapp.example/" else syncApiUrlSetting.value
    }

    // Drops the sign that tells a distance from a percentage; pair it with isTriangleClosingSet to
    // read it.
    fun absTriangleClosing(): Double = abs(triangleClosing.value.toDouble())

    // Writes the current GMT time, formatted yyyy/MM/dd HH:mm:ss, into secTest and returns a
    // message built from that entry. Without the secure store it writes nothing and returns a
    // fixed marker string.
    @SuppressLint("SimpleDateFormat")
    fun debugTimestamp(): String {
        if (_secPrefStore == null) {
            return "null :("
        }
        val calendar = GregorianCalendar(TimeZone.getTimeZone("GMT"))
        val reportDate =
            SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(calendar.time)

        secTest.value = reportDate
        return String.format("now from secpref: %s", secTest)
    }

    /** Returns the local-running triangle side, properly scaled. */
    fun scaledTriangle(localTriangleValue: Double): Double {
        // Setting -3000 returns 3000 whatever the local value is; setting 20 with a local value of
        // 45 returns 45 × 20 / 100 = 9.
        val tc = triangleClosing.value.toDouble()
        return if (tc < 0) -tc else localTriangleValue * tc / 100
    }

    // Restores the saved mode only while the phone is still in the state that muting leaves: the
    // alarms-only interruption filter on API 23 and later, or the silent ringer below it. Any
    // other mode is left alone. Errors are logged and not rethrown.
    @SuppressLint("MissingPermission")
    fun unmuteIfNeeded(context: Context) {
        if (lastMuteState.value != -1) {
            // A stored state means the mute state was changed by us and has to be reverted.
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    Logger.logInfoTagged("mute", "Unmute phone - API >= 23")
                    val n = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    if (n.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                        n.setInterruptionFilter(lastMuteState.value)
                    }
                } else {
                    Logger.logInfoTagged("mute", "Unmute phone - API < 23")
                    val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    if (manager.ringerMode == AudioManager.RINGER_MODE_SILENT) {
                        manager.ringerMode = lastMuteState.value
                    }
                }
            } catch (err: Exception) {
                Logger.log(5, null, null, err)
            }
            // Cleared even when restoring threw or the mode had changed meanwhile, so a later call
            // does nothing until a new state is stored.
            lastMuteState.value = -1
        }
    }

    // Decodes the raw resource stream with kotlinx.serialization, and use closes the stream
    // afterwards. A malformed resource throws to the caller.
    @OptIn(ExperimentalSerializationApi::class)
    fun loadActiveLookDefault(): GWPageCollection {
        val strLayout = resourcesGetter().openRawResource(R.raw.active_look_default_layout).use {
            Json.decodeFromStream(GWPageCollection.Companion.serializer() as KSerializer<GWPageCollection>, it)
        }
        return strLayout
    }

    /** The counterpart to [addListener]. */
    fun removeListener(l: OnSharedPreferenceChangeListener) {
        // Takes the same lock as addListener, so removal cannot interleave with the snapshot in
        // onSharedPreferenceChanged.
        synchronized(this) {
            listeners.remove(l)
        }
    }

    // Pro users get their stored outline colour. Everyone else gets the black or white theme's
    // background, chosen by whether the theme name contains "Black".
    fun currentThemeColor(): Int =
        if (checkPro(false)) orientationColor.value
            else if (theme.value.contains("Black")) BlackTheme.backgroundColor else WhiteTheme.backgroundColor

    // From Android 10 (Q) the base is the app-specific external files directory; earlier versions
    // use a BelraRo folder at the root of external storage. A null subDir returns the base itself.
    // mkdirs runs on every call, creating missing parents.
    fun configDir(context: Context, subDir: String?): File {
        var result: File
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // getExternalFilesDir returns null when shared storage is not available, and that case
            // throws here.
            result = context.getExternalFilesDir(null) ?: throw RuntimeException("Config.getExternalDir failed.")
            if (subDir != null) result = File(result, subDir)
        } else {
            result = subDir?.let { File(File(Environment.getExternalStorageDirectory(), "BelraRo"), it) } ?: File(Environment.getExternalStorageDirectory(), "BelraRo")
        }
        result.mkdirs()
        return result
    }

    /** Glider trim speed in meters per second */
    val speedMs: Float get() = gliderTrimSpeed.value / 3.6f


    // True when the category of the current class, hang glider or not, is "T". faiClassLabel uses
    // it to choose the "2" or "1" digit.
    fun isTextT(): Boolean = gliderCtgValue() == "T"

    // A new LonLat is built on every read from the two stored floats, so later writes show up at
    // once.
    val homeLonLat: LonLat get() = LonLat(
        guessLongitude.value.toDouble(),
        guessLatitude.value.toDouble()
    )


    /** Loads the widget pages from the page setup file, falling back to the default layout. */
    @JvmStatic
    fun loadPagesOrDefault(context: Context, grid: ScreenMetrics): ArrayList<WidgetPage> {
        // A readable file that holds pages is parsed and returned. A readable file with zero pages
        // falls back to parsing the default layout. No file, or any error while reading or
        // parsing, goes through loadFailOverLayout with the default layout, which at worst yields
        // one empty page.
        val filename = if (grid.gridWidth > grid.gridHeight) "landscape.layout" else "portrait.layout"
        val file = File(context.filesDir, filename)
        // One FixProcessor is fetched and handed to every page built here.
        val fix = TrackService.getInfo()
        return if (file.exists()) try {
            val data = ByteArray(file.length().toInt())
            val fis: FileInputStream = context.openFileInput(filename)
            fis.read(data)
            fis.close()
            // Decoded as UTF-8, matching the encoding savePages writes.
            val layout = parseLayout(context, fix, grid, String(data, Charset.forName("UTF-8")))
            if (layout.isEmpty()) {
                Logger.logError("No pages found! Using default layout")
                // If parsing the default layout throws here, the catch below handles it like any
                // other error.
                parseLayout(context, fix, grid, DefaultLayouts.forGrid(context, grid))
            } else {
                layout
            }
        } catch (err: Throwable) {
            Logger.logErrorWithException("Cannot load page setup!", err)
            loadFailOverLayout(context, fix, grid, DefaultLayouts.forGrid(context, grid))
        } else {
            val msg = String.format("Cannot load page setup - file not found: %s", file.absolutePath)
            Logger.logWarning(msg)
            loadFailOverLayout(context, fix, grid, DefaultLayouts.forGrid(context, grid))
        }
    }


    // Clears the changed entry's cache before notifying, so a listener that reads the entry gets
    // the new value. A null key, which the platform sends when a store is cleared on API 30 and
    // later, clears no cache but is still passed on.
    override fun onSharedPreferenceChanged(e: SharedPreferences, name: String?) {
        if (name != null) preferenceEntries[name]?.cache = null

        // The listeners are copied under the lock and called outside it. A listener can therefore
        // add or remove listeners without blocking and without a ConcurrentModificationException.
        val l = synchronized(this) {
            ArrayList(listeners)
        }
        l.forEach {
            it.onSharedPreferenceChanged(e, name)
        }
    }

    // Resources.getString throws Resources.NotFoundException for an unknown id; every label helper
    // below shares that behaviour.
    fun string(id: Int): String = resourcesInstance.getString(id)

    @JvmStatic
    fun resourcesGetter(): Resources = resourcesInstance

    // Always resolves against the application context, so calling it before initialize throws.
    fun externalDir(subDir: String?): File = configDir(appContext, subDir)

    // ---- Members under the names the rest of the program uses ----

    // Application state
    @JvmField
    var androidId: String = ""
    @JvmField
    var versionCode: Int = 0
    /** The configuration version stored before this start's upgrade, or null. */
    @JvmField
    var previousConfigVersion: Int? = null
    // Alias property that reads and writes previousConfigVersion.
    var previousVersion: Int?
        get() = previousConfigVersion
        set(v) { previousConfigVersion = v }
    /** The app's own font (bold, with the status symbols), loaded by [org.sollerel.BelraRo.App]; also the text, widget and symbol font. */
    @JvmStatic
    var boldFont: Typeface? = null
        set(v) {
            // Assigning boldFont also replaces the four derived typefaces. Assign it before
            // setting any of them individually, or those settings are overwritten.
            field = v
            typeface = v
            symbolTypeface = v
            widgetTypeface = v
            textTypeface = v
        }
    @JvmStatic
    var condensedFont: Typeface? = null
        set(v) {
            // Assigning condensedFont also sets condensedTypeface.
            field = v
            condensedTypeface = v
        }
    @JvmField
    var typeface: Typeface? = null
    @JvmField
    var symbolTypeface: Typeface? = null
    @JvmField
    var widgetTypeface: Typeface? = null
    @JvmField
    var textTypeface: Typeface? = null
    @JvmField
    var condensedTypeface: Typeface? = null
    /** Screen size and scale, set by [org.sollerel.BelraRo.App]. */
    @JvmField
    var screenMetrics: org.sollerel.BelraRo.config.ScreenMetrics? = null
    // Separate from proCache; checkPro neither reads nor writes this field.
    @JvmField
    var cachedPro: Boolean? = null

    @JvmStatic
    fun getContext(): Context = context
    @JvmStatic
    fun context(): Context = context
    @JvmStatic
    fun getResources(): Resources = resources
    /** ISO 639-1 code of the display language. */
    @JvmStatic
    fun language(): String = languageCode()
    @JvmStatic
    fun getString(id: Int): String = string(id)
    // The vararg is spread into Resources.getString, which fills the string's format specifiers in
    // order.
    @JvmStatic
    fun getString(id: Int, vararg args: Any?): String = resourcesInstance.getString(id, *args)
    @JvmStatic
    fun getResourceString(id: Int): String = string(id)
    @JvmStatic
    fun getResString(id: Int): String = string(id)
    @JvmStatic
    fun getLabel(id: Int): String = string(id)
    @JvmStatic
    fun getSettingLabel(id: Int): String = string(id)
    // Same object as _prefs, so it throws before the store is set; mainPrefs is the form that
    // returns null instead.
    @JvmStatic
    val prefs: SharedPreferences get() = _prefs
    /** The main preferences, or null before [org.sollerel.BelraRo.App] set them. */
    @JvmStatic
    fun mainPrefs(): SharedPreferences? = if (::_prefs.isInitialized) _prefs else null
    /** Preferences of values kept on this device only (internal state, development switches). */
    @JvmStatic
    val cachePrefs: SharedPreferences?
        get() = if (initialized) context.getSharedPreferences("xccache", Context.MODE_PRIVATE) else null
    /** The display metrics of the app's resources. */
    @JvmStatic
    fun displayMetrics(): DisplayMetrics = resourcesInstance.displayMetrics
    // screen, screenInfo and getScreenInfo all return the live display metrics of the resources.
    @JvmStatic
    fun screen(): DisplayMetrics = displayMetrics()
    @JvmStatic
    fun screenInfo(): DisplayMetrics = displayMetrics()
    @JvmStatic
    fun getScreenInfo(): DisplayMetrics = displayMetrics()
    /** The display metrics of the app's resources (set by finishInit). */
    @JvmField
    var metrics: DisplayMetrics = DisplayMetrics()
    // Built once from the context on first use and kept in screenMetrics. Unlike display, it is
    // not rebuilt on rotation unless the field is reset.
    @JvmStatic
    fun screenMetrics(): org.sollerel.BelraRo.config.ScreenMetrics =
        screenMetrics ?: org.sollerel.BelraRo.config.ScreenMetrics(context).also { screenMetrics = it }
    @JvmStatic
    fun metrics(): org.sollerel.BelraRo.config.ScreenMetrics = screenMetrics()
    @JvmStatic
    val screenSize: org.sollerel.BelraRo.config.ScreenMetrics get() = screenMetrics()
    // Holds the same ZoneId as zoneId, fixed when the object was created.
    @JvmField
    val timeZone: ZoneId = zoneId
    val zone: ZoneId get() = zoneId
    @JvmStatic
    fun getLanguage(): String = languageCode()
    // Underscores become hyphens, so a stored "pt_BR" turns into the valid tag "pt-BR". An empty
    // setting gives the device language through languageCode.
    @JvmStatic
    fun locale(): Locale = Locale.forLanguageTag(languageCode().replace('_', '-'))
    @JvmStatic
    fun currentLocale(): Locale = locale()
    @JvmStatic
    fun getDefaultLocation(): LonLat = homeLonLat
    @JvmStatic
    fun getLocation(): LonLat = homeLonLat

    /** Sets up [context], [resources] and the preferences when [org.sollerel.BelraRo.App] has not done it yet. */
    @JvmStatic
    fun initialize(ctx: Context) {
        // Returns early only when both the flag and _prefs are set, so a repeated call after full
        // setup does nothing.
        if (initialized && ::_prefs.isInitialized) return
        // The application context is preferred, so the static field does not hold an activity.
        val app = ctx.applicationContext ?: ctx
        context = app
        resources = app.resources
        // "<package>_preferences" is the file name PreferenceManager.getDefaultSharedPreferences
        // uses, so this is the same store as the default preferences.
        _prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        // The device store is opened only if none is set yet, so one set by App is kept.
        if (_sensPrefs == null) _sensPrefs = app.getSharedPreferences("xcsens", Context.MODE_PRIVATE)
        // Registration on both stores routes every change through onSharedPreferenceChanged. The
        // stores hold listeners weakly, and this singleton stays reachable, so the registration
        // lasts.
        _prefs.registerOnSharedPreferenceChangeListener(this)
        _sensPrefs?.registerOnSharedPreferenceChangeListener(this)
        initialized = true
    }
    @JvmStatic
    fun init(ctx: Context) = initialize(ctx)
    /** Start of the program: settings ready and the data directories created. */
    @JvmStatic
    fun prepare(ctx: Context) {
        // Settings come before directories because prepareDirs needs the context that initialize
        // sets.
        initialize(ctx)
        prepareDirs(ctx)
    }
    @JvmStatic
    fun finishInit(ctx: Context) {
        // Must run after initialize, since it reads resources and preference entries.
        metrics = resourcesInstance.displayMetrics
        ensureGpsSourceNotIgc()
        prepareDirs(ctx)
    }
    /** Writes the pending preference changes to disk. */
    @JvmStatic
    fun sync() {
        // commit blocks the calling thread until the write finishes, unlike apply. Before
        // initialize the main store is skipped through mainPrefs.
        mainPrefs()?.edit()?.commit()
        _sensPrefs?.edit()?.commit()
    }
    @JvmStatic
    fun saveOnExit(ctx: Context) {
        // Unmuting first means the reset of lastMuteState is included in the sync that follows.
        unmuteIfNeeded(ctx)
        sync()
    }
    /** Forgets every cached value, so that the next read comes from the preferences (after an import). */
    @JvmStatic
    fun refresh(ctx: Context) {
        // Only caches are cleared; nothing is read until an entry is next accessed. proCache is
        // cleared too, so the Pro state is recomputed from the current values.
        preferenceEntries.values.forEach { it.cache = null }
        proCache = null
    }
    @JvmStatic
    fun reloadSettings(ctx: Context) = refresh(ctx)

    // Listeners
    @JvmStatic
    fun registerListener(l: OnSharedPreferenceChangeListener) = addListener(l)
    @JvmStatic
    fun unregisterListener(l: OnSharedPreferenceChangeListener) = removeListener(l)
    @JvmStatic
    fun registerPreferenceListener(l: OnSharedPreferenceChangeListener) = addListener(l)
    @JvmStatic
    fun unregisterPreferenceListener(l: OnSharedPreferenceChangeListener) = removeListener(l)
    @JvmStatic
    fun registerPrefsListener(l: OnSharedPreferenceChangeListener) = addListener(l)
    @JvmStatic
    fun unregisterPrefsListener(l: OnSharedPreferenceChangeListener) = removeListener(l)
    @JvmStatic
    fun registerChangeListener(l: OnSharedPreferenceChangeListener) = addListener(l)
    @JvmStatic
    fun unregisterChangeListener(l: OnSharedPreferenceChangeListener) = removeListener(l)
    @JvmStatic
    fun addPrefListener(l: OnSharedPreferenceChangeListener) = addListener(l)
    @JvmStatic
    fun removePrefListener(l: OnSharedPreferenceChangeListener) = removeListener(l)
    /** The settings object itself, as older callers name it. */
    @get:JvmName("prefsObject")
    val Prefs: AppConfig get() = this

    // Activities: theme, orientation, window flags, language
    /** Sets the activity's theme to the light or dark one of the theme setting. */
    @JvmStatic
    fun applyTheme(a: Activity) {
        // Activity.setTheme only affects views inflated afterwards, so this has to run before
        // setContentView; initActivity calls it first.
        a.setTheme(
            if (theme.value.contains("Black")) androidx.appcompat.R.style.Theme_AppCompat_NoActionBar
            else androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar
        )
    }
    /** onCreate of an activity: theme, then orientation, brightness and window flags of the settings. */
    @JvmStatic
    fun initActivity(a: Activity) {
        // The theme first, then the configured orientation, brightness and window flags through
        // applyDefaultOrientation.
        applyTheme(a)
        applyDefaultOrientation(a)
    }
    @JvmStatic
    fun setupActivity(a: Activity) = initActivity(a)
    @JvmStatic
    fun applyToActivity(a: Activity) = initActivity(a)
    @JvmStatic
    fun applyActivitySettings(a: Activity) = initActivity(a)
    @JvmStatic
    fun bindActivity(a: Activity) = initActivity(a)
    // Only the window flags; orientation and brightness are left as they are.
    @JvmStatic
    fun setupContentView(a: Activity) = applyWindowFlags(a)
    @JvmStatic
    fun applyWindowSettings(a: Activity) = applyWindowFlags(a)
    /** onResume of an activity: orientation, brightness and window flags again (the settings may have changed). */
    @JvmStatic
    fun resumeActivity(a: Activity) = applyDefaultOrientation(a)
    @JvmStatic
    fun onActivityResume(a: Activity) = applyDefaultOrientation(a)
    @JvmStatic
    fun onActivityResumed(a: Activity) = applyDefaultOrientation(a)
    @JvmStatic
    fun setOrientation(a: Activity, orientation: OrientationSetting) = applyOrientation(a, orientation)
    /** Applies the language setting to the activity's resources. */
    @JvmStatic
    fun applyLocale(a: Activity) {
        // Copies the current configuration, sets the locale and passes it to the deprecated
        // updateConfiguration. Views already inflated keep the text they had.
        val locale = locale()
        val config = android.content.res.Configuration(a.resources.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        a.resources.updateConfiguration(config, a.resources.displayMetrics)
    }
    @JvmStatic
    fun useLandscapeSplash(): Boolean = isLandscapeOrientation()
    // Returns the enum constant's name, not its ordinal.
    @JvmStatic
    fun getDisplayOrientation(): String = orientation.value.name
    @JvmStatic
    fun isActionBarHidden(): Boolean = fullscreen.value
    /** Resource strings keep "\n" line breaks (Android does; no HTML break tags are needed). */
    @JvmStatic
    fun keepsLineBreaks(): Boolean = true
    // Always false, since keepsLineBreaks is fixed to true.
    @JvmStatic
    fun stringsUseHtmlBreaks(): Boolean = !keepsLineBreaks()

    // Directories under the app's data directory
    @JvmStatic
    fun getDirectory(sub: String?): File = externalDir(sub)
    // Every name in this group resolves to configDir with the application context, so each call
    // also creates the directory.
    @JvmStatic
    fun getSubdir(sub: String?): File = externalDir(sub)
    @JvmStatic
    fun getSubdirectory(sub: String?): File = externalDir(sub)
    @JvmStatic
    fun getDir(sub: String?): File = externalDir(sub)
    @JvmStatic
    fun getStorageDir(sub: String?): File = externalDir(sub)
    @JvmStatic
    fun getStorageDirectory(sub: String?): File = externalDir(sub)
    @JvmStatic
    fun getDataDir(sub: String?): File = externalDir(sub)
    @JvmStatic
    fun getDataFile(sub: String?): File = externalDir(sub)
    @JvmStatic
    fun getFile(sub: String?): File = externalDir(sub)
    @JvmStatic
    fun dataDir(sub: String?): File = externalDir(sub)
    @JvmStatic
    fun subDir(sub: String?): File = externalDir(sub)
    @JvmStatic
    fun appStorageFile(sub: String?): File = externalDir(sub)
    // Unlike the others in this group, it takes the context from the caller.
    @JvmStatic
    fun getRootDir(context: Context, sub: String?): File = configDir(context, sub)
    /** The map directory on a second storage (SD card), or null without one. */
    @JvmStatic
    fun secondaryStorageDir(): File? = externalFilesDirMap()
    // Null whenever externalFilesDirMap finds no mounted second storage.
    @JvmStatic
    fun getExternalStorageDir(): File? = externalFilesDirMap()
    // Both names return the cache path without creating it; prepareDirs does that.
    @JvmStatic
    fun advertFile(context: Context): File = advertDir(context)
    @JvmStatic
    fun getAdvertCacheDir(context: Context): File = advertDir(context)

    // Pages and themes
    @JvmStatic
    fun loadWidgetPages(context: Context, grid: ScreenMetrics): ArrayList<WidgetPage> = loadPagesOrDefault(context, grid)
    // Same three-way fallback as loadPagesOrDefault.
    @JvmStatic
    fun pagesFor(context: Context, grid: ScreenMetrics): ArrayList<WidgetPage> = loadPagesOrDefault(context, grid)
    // Never throws; a broken layout string yields one empty page.
    @JvmStatic
    fun buildPages(context: Context, fix: FixProcessor, grid: ScreenMetrics, layout: String): ArrayList<WidgetPage> =
        loadFailOverLayout(context, fix, grid, layout)
    // Copied into an ArrayList because savePages takes that type; the caller's list is not
    // changed.
    @JvmStatic
    fun applyPages(context: Context, grid: ScreenMetrics, pages: List<WidgetPage>, saveToFile: Boolean) =
        savePages(context, grid, ArrayList(pages), saveToFile)
    // Passes the import mode through, so ADD_PAGES puts these pages before the stored ones.
    @JvmStatic
    fun applyWidgetPages(context: Context, grid: ScreenMetrics, pages: List<WidgetPage>, importConfigType: ImportMode) =
        reloadPages(context, grid, ArrayList(pages), importConfigType)
    // Reads the raw JSON elements of the saved or default layout without building pages.
    @JvmStatic
    fun exportLayout(context: Context, grid: ScreenMetrics): Array<JsonElement> = loadLayoutElements(context, grid)
    @JvmStatic
    fun getTheme(c: GaugeRenderer?, grid: ScreenMetrics): GaugeRenderer = themeFor(c, grid)
    @JvmStatic
    fun createRenderer(c: GaugeRenderer?, grid: ScreenMetrics): GaugeRenderer = themeFor(c, grid)
    /** The theme a widget picked in its own theme setting (a class name in org.sollerel.BelraRo.theme). */
    @JvmStatic
    fun getStyleForTheme(c: GaugeRenderer?, grid: ScreenMetrics, themeName: String): GaugeRenderer = ensureTheme(c, grid, themeName)
    // Each call decodes the bundled resource again, so every caller gets its own collection.
    @JvmStatic
    fun defaultGlassesPages(): GWPageCollection = loadActiveLookDefault()
    @JvmStatic
    fun defaultGlassPages(): GWPageCollection = loadActiveLookDefault()
    /** Sound level of a flight event (see [flightEventSoundLevel]). */
    @JvmStatic
    fun eventSound(event: FlightEventType): Int = flightEventSoundLevel(event)
    @JvmStatic
    fun showLabels(zoom: Int, isTemporary: Boolean): Boolean = labelsVisible(zoom, isTemporary)
    // False for any level other than the three gated ones.
    @JvmStatic
    fun isAlertEnabled(level: AirspaceLevel): Boolean = airspaceLevelEnabled(level)

    // List labels: the entry of labelsRes at the index of value in valuesRes
    @JvmStatic
    fun getListEntry(value: String?, valuesRes: Int, labelsRes: Int): String = mapValue(value, valuesRes, labelsRes)
    // All the names in this group are mapValue with the values array first and the labels array
    // second.
    @JvmStatic
    fun entryLabel(value: String?, valuesRes: Int, labelsRes: Int): String = mapValue(value, valuesRes, labelsRes)
    @JvmStatic
    fun lookupArrayEntry(value: String?, valuesRes: Int, labelsRes: Int): String = mapValue(value, valuesRes, labelsRes)
    @JvmStatic
    fun labelFor(value: String?, valuesRes: Int, labelsRes: Int): String = mapValue(value, valuesRes, labelsRes)
    @JvmStatic
    fun arrayEntryForValue(value: String?, valuesRes: Int, labelsRes: Int): String = mapValue(value, valuesRes, labelsRes)

    // Pro: the licence of checkPro
    @JvmStatic
    @JvmOverloads
    fun isPro(force: Boolean = false): Boolean = checkPro(force)
    // Every name in this group is checkPro with the caller's force flag, so they share proCache.
    @JvmStatic
    fun hasPro(force: Boolean): Boolean = checkPro(force)
    @JvmStatic
    fun isProActive(force: Boolean): Boolean = checkPro(force)
    @JvmStatic
    fun isUnlocked(force: Boolean): Boolean = checkPro(force)
    @JvmStatic
    fun isFeatureEnabled(force: Boolean): Boolean = checkPro(force)
    @JvmStatic
    fun customSoundAllowed(force: Boolean): Boolean = checkPro(force)
    @JvmStatic
    fun useLabelColor(force: Boolean): Boolean = checkPro(force)
    @JvmStatic
    fun hasGlassesPages(force: Boolean): Boolean = checkPro(force)
    // Always non-forced, so it answers from the cache once one exists.
    @JvmStatic
    fun colorsEditable(): Boolean = checkPro(false)
    // Returns false, with nothing stored, when there is no secure store.
    @JvmStatic
    fun storePro(timestamp: Long, uid: String): Boolean = storeSecure(timestamp, uid)
    @JvmStatic
    fun proLabelUntil(): String = proUpToLabel()
    @JvmStatic
    fun getProDescription(): String = proUpToLabel()
    @JvmStatic
    fun proTexts(): String = proUpToLabel()
    /** State of the Pro licence for the debug screens. */
    @JvmStatic
    fun describeState(): String = "pro: ${checkPro(true)}, ${proUpToLabel()}, ${debugTimestamp()}"

    // Accounts
    @JvmField
    val accessToken = sollerelAuthToken
    // All these token names are the same entry object, so writing one of them, or calling
    // clearAuthToken, changes every name at once.
    @JvmField
    val authToken = sollerelAuthToken
    @JvmField
    val loginToken = sollerelAuthToken
    @JvmField
    val loginSession = sollerelAuthToken
    @JvmField
    val liveToken = sollerelAuthToken
    @JvmField
    val livetrackToken = sollerelAuthToken
    @JvmField
    val liveOauthToken = sollerelAuthToken
    /** The login token for the live tracking calls. */
    object TokenStore {
        /**
         * Reads the entry each call, so a token written after login is returned at once.
         */
        fun getToken(): String = sollerelAuthToken.value
    }
    @JvmField
    val tokenStore = TokenStore
    // userId and authUid are the same entry as secSollerelUid.
    @JvmField
    val userId = secSollerelUid
    @JvmField
    val authUid = secSollerelUid
    // Each of these username names is the same entry as sollerelUsername.
    @JvmField
    val username = sollerelUsername
    @JvmField
    val xcUser = sollerelUsername
    @JvmField
    val loginUsername = sollerelUsername
    @JvmField
    val sollerelLogin = sollerelUsername
    @JvmField
    val liveUser = sollerelUsername
    // Each of these password names is the same entry as sollerelPassword.
    @JvmField
    val password = sollerelPassword
    @JvmField
    val xcPassword = sollerelPassword
    @JvmField
    val loginSecret = sollerelPassword
    @JvmStatic
    fun clearAuthToken() {
        // The token and uid are cleared together, so checkPro's uid comparison fails from then on
        // unless the remembered Pro id is changed too.
        sollerelAuthToken.value = ""
        secSollerelUid.value = ""
    }
    @JvmStatic
    fun setAuthToken(token: String, uid: String) {
        // Both are written through their entries, each firing the change listener for its own key.
        sollerelAuthToken.value = token
        secSollerelUid.value = uid
    }
    @JvmStatic
    fun getPilotName(): String = pilotName.value
    @JvmStatic
    fun getPublicFlag(): Boolean = livetrackFlightPublic.value
    // Returns isUidAllowed, the narrower of the two uid lists.
    @JvmStatic
    fun isSuperuser(): Boolean = isUidAllowed

    // Servers: every host is a placeholder (.example); a setting points it elsewhere (this machine)
    @JvmField
    val loginApiUrlSetting = ConfigPreference("Server.LoginApiUrl", "https://simple-auth.example/oauth/", 3)
    // Default used while nothing is stored. syncApiUrl returns this unless the sync dev switch is
    // on.
    @JvmField
    val syncApiUrlSetting = ConfigPreference("Server.SyncApiUrl", "https://sync.flightapp.example/", 3)
    @JvmField
    val liveApiUrlSetting = ConfigPreference("Server.LiveApiUrl", "https://live2.flightportal.example/api/", 3)
    @JvmField
    val airspaceApiUrlSetting = ConfigPreference("Server.AirspaceApiUrl", "https://airspace.flightportal.example/", 3)
    @JvmField
    val serverUrlSetting = ConfigPreference("Server.ServerUrl", "https://www.flightserver.example/", 3)
    @JvmField
    val bootstrapSignerUrlSetting = ConfigPreference("Server.BootstrapSignerUrl", "https://bootstrapsigner.tracker.example/", 3)
    @JvmField
    val gliderListUrlSetting = ConfigPreference("Server.GliderListUrl", "https://s3.eu-central-1.amazonaws.com/", 3)
    @JvmField
    val weatherApiUrlSetting = ConfigPreference("Server.WeatherApiUrl", "https://weather-api.example/", 3)
    /** The task share server: task codes (its API) and the task links shared. */
    @JvmField
    val taskShareUrlSetting = ConfigPreference("Server.TaskShareUrl", "https://taskshare.example/", 3)
    /** The translations server: the translation update's package (ui.DownloadTranslationsUpdateActivity), index.php?page=downloadapk under it. */
    @JvmField
    val translationsUrlSetting = ConfigPreference("Server.TranslationsUrl", "https://translations.example/", 3)
    /**
     * The accelerometer's calibration (config.AccelerometerCalibrateActivity): the 1 g reading of each axis pointing
     * down and up, in m/s², the downward ones negated.
     */
    @JvmStatic
    fun setAccCalibration(minX: Float, maxX: Float, minY: Float, maxY: Float, minZ: Float, maxZ: Float) {
        // Writes all six floats through one editor with apply, so they appear together and reach
        // disk in the background. These keys go straight to the main store, not through entries,
        // yet the change listener still fires for each of them.
        prefs.edit()
            .putFloat("Sensors.AccCalibration.MinX", minX).putFloat("Sensors.AccCalibration.MaxX", maxX)
            .putFloat("Sensors.AccCalibration.MinY", minY).putFloat("Sensors.AccCalibration.MaxY", maxY)
            .putFloat("Sensors.AccCalibration.MinZ", minZ).putFloat("Sensors.AccCalibration.MaxZ", maxZ)
            .apply()
    }
    /** The terrain tile server of the maps settings: its region list (regions.json) and tiles (XxY). */
    @JvmField
    val terrainTileUrlSetting = ConfigPreference("Server.TerrainTileUrl", "https://d.app.example/gec/", 3)
    /** The vector map download site (OpenAndroMaps) whose pages the map download links to. */
    @JvmField
    val mapDownloadUrlSetting = ConfigPreference("Server.MapDownloadUrl", "https://www.openandromaps.org/", 3)
    /** The payments sync of the account server (DBPayments). */
    @JvmField
    val paymentsApiUrlSetting = ConfigPreference("Server.PaymentsApiUrl", "https://sync.example/sync/", 3)
    // The OAuth dev switch swaps in a fixed test endpoint; otherwise the stored setting is used.
    @JvmStatic
    fun getLoginApiUrl(): String =
        if (devOAuthApiDev.value) "https://simple-auth.test.example/oauth/" else loginApiUrlSetting.value
    // getSyncApiUrl and getApiBaseUrl both return syncApiUrl.
    @JvmStatic
    fun getSyncApiUrl(): String = syncApiUrl()
    @JvmStatic
    fun getApiBaseUrl(): String = syncApiUrl()
    @JvmStatic
    fun liveServerUrl(): String = liveApiUrl
    // Returns the airspace server base, not the sync base.
    @JvmStatic
    fun apiBaseUrl(): String = airspaceApiUrl
    /** Base of the flight server (obstacle data, flight upload). */
    @JvmStatic
    val serverUrl: String get() = serverUrlSetting.value
    // Follows the bootstrap dev switch, the same entry as SETTING_TEST_SERVER.
    @JvmStatic
    fun getBootstrapSignerUrl(): String =
        if (devBssApiDev.value) "https://bootstrapsigner.test.tracker.example/" else bootstrapSignerUrlSetting.value
    @JvmStatic
    fun getGliderListBaseUrl(): String = gliderListUrlSetting.value
    /** Messaging topic of the airspace updates. */
    @JvmStatic
    fun airwebTopic(): String = airspaceApiName
    // Holds the entry itself, while useTestServer() returns its current value.
    @JvmField
    val useTestServer = devOAuthApiDev
    @JvmStatic
    fun useTestServer(): Boolean = devOAuthApiDev.value
    @JvmField
    val SETTING_TEST_SERVER = devBssApiDev
    @JvmField
    val useDevApi = devSollerelApiDev
    // Checks only that the active network reports internet capability. No active network, or no
    // capabilities for it, returns false.
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    // Glider
    @JvmField
    val faiClass = gliderFaiClass
    @JvmField
    val engineType = gliderEngineType
    @JvmField
    val gliderCategory = gliderCtg
    @JvmField
    val gliderCategoryHg = gliderCtgHG
    @JvmField
    val modeLetter = gliderEngineType
    @JvmField
    val gliderType = gliderName
    // Producer, model and tandem have their own keys and no helper in this object.
    @JvmField
    val gliderProducer = ConfigPreference("Glider.Producer", "")
    @JvmField
    val gliderModel = ConfigPreference("Glider.Model", "")
    @JvmField
    val gliderTandem = ConfigPreference("Glider.Tandem", false)
    @JvmField
    val trimSpeed = gliderTrimSpeed
    @JvmField
    val goalGlideRatio = gliderGoalGlideRatio
    @JvmField
    val glideRatio = gliderGoalGlideRatio
    @JvmField
    val gliderListVersion = gliderListRefreshed
    @JvmField
    val refreshTime = gliderListRefreshed
    @JvmField
    val gliderListLastModified = gliderListRefreshed
    @JvmField
    val gliderCacheKey = gliderListRefreshed
    // Returns the goal glide ratio setting, default 9.
    @JvmStatic
    fun glideRatio(): Float = gliderGoalGlideRatio.value
    /** Glider trim speed in m/s (the setting holds km/h): the flight model divides speeds by it, the pages format it as a speed. */
    @JvmStatic
    fun getTrimSpeed(): Float = speedMs
    /** Glider trim speed in m/s. */
    @JvmStatic
    fun gliderSpeed(): Double = speedMs.toDouble()
    // With the default 38 km/h trim speed this gives 38 / 3.6 ≈ 10.56 m/s.
    @JvmStatic
    fun getGliderSpeed(): Double = speedMs.toDouble()
    // sinkScale and windSpeedLimit both return the trim speed in m/s.
    @JvmStatic
    fun sinkScale(): Float = speedMs
    /** Winds above the glider's trim speed (m/s) are shown red. */
    @JvmStatic
    fun windSpeedLimit(): Float = speedMs
    // isTandem and isPassenger both mean category "T" for the current glider class.
    @JvmStatic
    fun isTandem(): Boolean = isTextT()
    @JvmStatic
    fun isPassenger(): Boolean = isTextT()
    // Class "3" only; isFaiLowClass also accepts "11" and "12".
    @JvmStatic
    fun isParaglider(): Boolean = gliderFaiClass.value == "3"
    // The argument has no effect on the result, here and in the other one-argument class tests
    // below.
    @JvmStatic
    fun isParagliderClass(p: Any?): Boolean = isParaglider()
    @JvmStatic
    fun usesProducerList(p: Any?): Boolean = isParaglider()
    @JvmStatic
    fun isHangGlider(): Boolean = isHgGlider
    @JvmStatic
    fun isHangGliderClass(p: Any?): Boolean = isHgGlider
    /** Classes 11 and above (microlights, paramotors) fly with an engine. */
    @JvmStatic
    fun hasEngine(): Boolean = isCompetitionFaiClass
    // The same test as isCompetitionFaiClass, class 11 and above, whatever the argument.
    @JvmStatic
    fun hasEngine(p: Any?): Boolean = isCompetitionFaiClass
    @JvmStatic
    fun isMotorized(): Boolean = isCompetitionFaiClass
    @JvmStatic
    fun isPoweredFlight(): Boolean = isCompetitionFaiClass
    // Reads and writes go to the hang-glider or the regular category according to the current
    // class.
    @JvmStatic
    fun getGliderCategory(): String = gliderCtgValue()
    @JvmStatic
    fun getCategory(p: Any?): String = gliderCtgValue()
    @JvmStatic
    fun setGliderCategory(value: String) = setGliderCtgValue(value)
    @JvmStatic
    fun setCategory(value: String) = setGliderCtgValue(value)
    @JvmStatic
    fun getGliderCategoryLabel(): String = gliderCtgName()
    // Both arguments are ignored; the result is the category's label from mapValue.
    @JvmStatic
    fun getCategorySummary(a: Any?, b: Any?): String = gliderCtgName()
    // getTrackString and getCompetitionClass both return faiClassLabel.
    @JvmStatic
    fun getTrackString(): String = faiClassLabel
    @JvmStatic
    fun getCompetitionClass(): String = faiClassLabel

    // Display
    @JvmField
    val displayLanguage = language
    // The display names in this group are the same entries as the settings they are set from.
    @JvmField
    val displayTheme = theme
    @JvmField
    val screenOrientation = orientation
    @JvmField
    val orientationPref = orientation
    @JvmField
    val labelOutline = widgetTitleOutline
    @JvmField
    val labelSizePercent = widgetTitleSize
    @JvmField
    val labelFont = widgetTitleFont
    @JvmField
    val labelColor = widgetTitleColor
    // mainColor and labelColor are the same entry as widgetTitleColor.
    @JvmField
    val mainColor = widgetTitleColor
    @JvmField
    val widgetTitleOutlineColor = orientationColor
    // secondaryColor is the same entry as orientationColor, which currentThemeColor reads for Pro
    // users.
    @JvmField
    val secondaryColor = orientationColor
    @JvmField
    val keepScreenOn = keepDisplayOn
    @JvmField
    val vtmTheme = mapsforgeThemeFile
    @JvmField
    val mapDirectories = mapsforgeMapFiles
    @JvmField
    val mapFiles = mapsforgeMapFiles
    /** Base URL of a bitmap tile server (e.g. one on this machine); empty for none. */
    @JvmField
    val mapTileServerUrl = ConfigPreference("Map.TileServerUrl", "")
    @JvmField
    val webviewDebugging = webViewDebug
    @JvmField
    val SETTING_WEBVIEW_DEBUGGING = webViewDebug
    @JvmField
    val mapPanStep = mapPanStepSize
    // Depends on Pro through currentThemeColor, unlike defaultOutlineColor, which derives only
    // from the theme name.
    @JvmStatic
    fun labelOutlineColor(): Int = currentThemeColor()
    @JvmStatic
    fun defaultOutlineColor(): Int = if (theme.value.contains("Black")) BlackTheme.backgroundColor else WhiteTheme.backgroundColor
    @JvmStatic
    fun getDefaultColor(): Int = defaultOutlineColor()
    // Null when the action is unbound, i.e. when -1 is stored.
    @JvmStatic
    fun getKeyCode(action: MapKeyAction): Int? = keyBindingValue(action)
    @JvmStatic
    fun getKeybinding(action: MapKeyAction): Int? = keyBindingValue(action)
    @JvmField
    val keyTogglePanMode = keyEnterPan
    @JvmField
    val keyToggleMenu = keyMenu

    // Sensors
    /** The configured sensors of the sensors screen (the newer model: one SensorConfig per device). */
    @JvmField
    val sensors = ObjectPreference("Sensors.Configured", SensorCollection.serializer(), { SensorCollection(listOf(SensorConfig.InternalDeviceConfig())) })
    // The same entry as sensors, so both names see the one configured collection.
    @JvmField
    val sensorCollection = sensors
    /** The older per-type selection; the sensors screen refreshes its list when it changes. */
    @JvmField
    val sensorSettings = extSensors
    /** Where the picture sits on the Maverick glasses' display. */
    @JvmField
    val maverickCalibration = ObjectPreference("Maverick.Calibration", DisplayCalibration.serializer(), { DisplayCalibration() })
    // The same calibration entry as maverickCalibration.
    @JvmField
    val calibrationSetting = maverickCalibration
    // enabledSensors, externalDevices and extSensorTypes are all the same entry as extSensors.
    @JvmField
    val enabledSensors = extSensors
    @JvmField
    val externalDevices = extSensors
    @JvmField
    val extSensorTypes = extSensors
    @JvmField
    val internalBaro = internalBarometer
    @JvmField
    val useInternalBaro = internalBarometer
    @JvmField
    val externalBaro = externalBarometer
    @JvmField
    val compassInternal = internalCompass
    @JvmField
    val useCompass = internalCompass
    @JvmField
    val serialFanet = builtInFanet
    @JvmField
    val internalGpsNmea = hasNmea
    @JvmField
    val usbBaudRate = usbBaudrate
    @JvmField
    val networkTcpHost = networkHost
    @JvmField
    val btDeviceName = bluetoothName
    @JvmField
    val btDeviceAddress = bluetoothAddress
    @JvmField
    val windFromSensor = externalWind
    @JvmField
    val externalWindReversed = externalWindRotate
    // altitudeSource, altSource, positionSource and locationSource are all testingGpsSource, which
    // ensureGpsSourceNotIgc may reset.
    @JvmField
    val altitudeSource = testingGpsSource
    @JvmField
    val altSource = testingGpsSource
    @JvmField
    val positionSource = testingGpsSource
    @JvmField
    val locationSource = testingGpsSource
    @JvmField
    val igcSourceFile = igcReplayFilename
    @JvmField
    val filterSetting = baroLowPassFilterWeight
    // The three rollover names are the same entry as sntpVsGpsOffset.
    @JvmField
    val rolloverShiftMs = sntpVsGpsOffset
    @JvmField
    val rolloverOffset = sntpVsGpsOffset
    @JvmField
    val gpsRolloverOffset = sntpVsGpsOffset
    // These check switches have their own keys and all default to true, except the synced and
    // network-password checks.
    @JvmField
    val btEnabledCheck = ConfigPreference("Sensors.BtEnabledCheck", true)
    @JvmField
    val btDisabledCheck = ConfigPreference("Sensors.BtDisabledCheck", true)
    @JvmField
    val gpsCheck = ConfigPreference("Sensors.GpsCheck", true)
    @JvmField
    val compassCheck = ConfigPreference("Sensors.CompassCheck", true)
    @JvmField
    val usbCheck = ConfigPreference("Sensors.UsbCheck", true)
    @JvmField
    val syncedCheck = ConfigPreference("Sensors.SyncedCheck", false)
    @JvmField
    val networkPasswordCheck = ConfigPreference("Sensors.NetworkPasswordCheck", false)
    // Same null handling as storeBluetoothDevice: a null device clears the name, type and address.
    @JvmStatic
    fun setSensorDevice(device: BluetoothDevice?) = storeBluetoothDevice(device)

    // Atmosphere (QNH)
    @JvmField
    val qnhManual = manualQnh
    // qnhValue is the last network value (lastNetValue), while qnh and qnhManual are the manual
    // entry; the two hold different numbers.
    @JvmField
    val qnhValue = lastNetValue
    @JvmField
    val qnh = manualQnh
    @JvmField
    val qnhNetwork = qnhNetworkSource
    // qnhNetworkCheck, qnhAutoUpdate and qnhAutoAdjust are all autoUpdateManual.
    @JvmField
    val qnhNetworkCheck = autoUpdateManual
    @JvmField
    val qnhAutoUpdate = autoUpdateManual
    @JvmField
    val qnhAutoFetch = qnhNetworkSource
    @JvmField
    val qnhAutoAdjust = autoUpdateManual
    // qnhNetType, qnhNetworkType and qnhSource are all the network source type.
    @JvmField
    val qnhNetType = qnhNetworkSourceType
    @JvmField
    val qnhNetworkType = qnhNetworkSourceType
    @JvmField
    val qnhSource = qnhNetworkSourceType
    @JvmField
    val qnhNetworkValue = lastNetValue
    @JvmField
    val qnhFetched = lastNetValue
    // qnhNetworkTime and qnhFetchedTime are lastNetTime.
    @JvmField
    val qnhNetworkTime = lastNetTime
    @JvmField
    val qnhFetchedTime = lastNetTime
    // The three station names are lastNetLocation.
    @JvmField
    val qnhNetworkStation = lastNetLocation
    @JvmField
    val qnhStationName = lastNetLocation
    @JvmField
    val qnhNetworkSourceName = lastNetLocation

    // Acoustic vario
    @JvmField
    val varioSound = varioEnabled
    // Each of the enable names in this group writes the same varioEnabled key.
    @JvmField
    val varioSoundEnabled = varioEnabled
    @JvmField
    val acousticVario = varioEnabled
    @JvmField
    val acousticVarioSetting = varioEnabled
    @JvmField
    val acousticEnabled = varioEnabled
    @JvmField
    val acousticVarioEnabled = varioEnabled
    @JvmField
    val acousticVolume = varioVolume
    @JvmField
    val acousticWeakVolume = varioWeakLiftVolume
    @JvmField
    val acousticBeep = varioBeepLimit
    @JvmField
    val acousticBuzz = varioBueeLimit
    @JvmField
    val acousticAveraging = varioAveraging
    // varioSoundValueWindow is the short averaging entry; varioSoundAverageWindow below is the
    // long one.
    @JvmField
    val varioSoundValueWindow = varioAveraging
    @JvmField
    val acousticLongAveraging = varioLongAveraging
    @JvmField
    val varioSoundAverageWindow = varioLongAveraging
    @JvmField
    val acousticAvgLift = varioAvgLift
    // Its own key, separate from varioAvgLift, which acousticAvgLift names.
    @JvmField
    val acousticAvgLiftOff = ConfigPreference("Sensors.AcousticVario.AvgLiftOff", false)
    @JvmField
    val acousticMuteWhenLanded = varioMuteWhenLanded
    @JvmField
    val warnNoData = varioWarnNoData
    @JvmField
    val noVarioDataSound = varioWarnNoData
    // Both names are varioCustomProfileEnabled, which decides whether the custom profile applies.
    @JvmField
    val customSoundEnabled = varioCustomProfileEnabled
    @JvmField
    val useCustomVarioProfile = varioCustomProfileEnabled
    @JvmField
    val customSoundProfile = varioProfile
    @JvmField
    val dynamicFrequency = varioDynamicFreq
    /** Set when the pilot muted the vario; cleared when the vario setting changes. */
    @JvmField
    val varioMuted = ConfigPreference("_temp.varioMuted", false, 3)

    // Units
    @JvmField
    val prefDistanceUnits = unitDistance
    @JvmField
    val prefCompetitionDistanceUnits = unitCompetitionDistance
    // The only unit here with its own key that is not also declared above.
    @JvmField
    val prefRelativeDistanceUnits = ConfigPreference("Unit.RelativeDistance", PreferenceDefaults.relativeDistanceUnits)
    @JvmField
    val prefAltitudeUnits = unitAltitude
    @JvmField
    val prefAirspaceAltitudeUnits = unitAirspaceAltitude
    @JvmField
    val prefSpeedUnits = unitSpeed
    @JvmField
    val prefWindSpeedUnits = unitWindSpeed
    @JvmField
    val prefVerticalSpeedUnits = unitVerticalSpeed
    // altitudeUnits, varioUnits and verticalSpeedUnits point at the same entries as the pref names
    // above.
    @JvmField
    val altitudeUnits = unitAltitude
    @JvmField
    val varioUnits = unitVerticalSpeed
    @JvmField
    val verticalSpeedUnits = unitVerticalSpeed
    // the legacy units screen, by the position of its lists (see UnitsFragment for the order)
    @JvmField
    val unitsAltitude = unitDistance
    // Each legacy name points at the entry in its list position, not the one its name suggests;
    // unitsTemperature, for example, writes Unit.Altitude.
    @JvmField
    val unitsDistance = unitCompetitionDistance
    @JvmField
    val unitsTemperature = unitAltitude
    @JvmField
    val unitsSpeed = unitAirspaceAltitude
    @JvmField
    val unitsThermalSpeed = unitSpeed
    @JvmField
    val unitsVario = unitWindSpeed
    @JvmField
    val unitsPressure = unitVerticalSpeed
    /** Conversion factor from m/s to the first unit of the speed setting. */
    @JvmStatic
    fun getSpeedConvFactor(): Float = unitSpeed.value[0].factor.toFloat()

    // Contest
    @JvmField
    val speedCoeff1 = coefVP5
    // The speedCoeff, coef, factor and multiplier names all point at the same three contest
    // coefficients.
    @JvmField
    val speedCoeff2 = coefPT
    @JvmField
    val speedCoeff3 = coefFT
    @JvmField
    val coefVp5 = coefVP5
    @JvmField
    val coefPt = coefPT
    @JvmField
    val coefFt = coefFT
    @JvmField
    val factorVp5 = coefVP5
    @JvmField
    val factorPt = coefPT
    @JvmField
    val factorFt = coefFT
    @JvmField
    val vp5Multiplier = coefVP5
    @JvmField
    val ptMultiplier = coefPT
    @JvmField
    val ftMultiplier = coefFT
    /** A negative triangle-closing setting is a distance in metres, a positive one a percentage. */
    @JvmStatic
    fun isTriangleClosingPercent(): Boolean = isTriangleClosingSet
    // Every name in this group returns isTriangleClosingSet, which is true for zero and positive
    // values.
    @JvmStatic
    fun isPercentageClosing(): Boolean = isTriangleClosingSet
    @JvmStatic
    fun isClosingPercentage(): Boolean = isTriangleClosingSet
    @JvmStatic
    fun isTriangleClosingRelative(): Boolean = isTriangleClosingSet
    // Every name in this group returns the magnitude only; the sign must come from the percent
    // check.
    @JvmStatic
    fun getTriangleClosing(): Double = absTriangleClosing()
    @JvmStatic
    fun closingValue(): Double = absTriangleClosing()
    @JvmStatic
    fun closingThreshold(): Double = absTriangleClosing()

    // Airspaces and obstacles
    @JvmField
    val airspaceStates = airspaceState
    // enabledAirspaceFiles is airspaceFiles, whose default is an empty array.
    @JvmField
    val enabledAirspaceFiles = airspaceFiles
    @JvmField
    val airspaceFillStyle = airspaceFilling
    @JvmField
    val airspaceFillAlpha = airspaceFillingAlpha
    // airspaceOpacity and airspaceFillAlpha are the same entry, default 45.
    @JvmField
    val airspaceOpacity = airspaceFillingAlpha
    @JvmField
    val maxDiscoverDistance = airspaceMaxDiscoverDistance
    @JvmField
    val airspaceSearchDistance = airspaceMaxDiscoverDistance
    // sharkToothZoomFlag is the enable switch and sharkToothZoom the zoom level, default 27.
    @JvmField
    val sharkToothZoomFlag = sharktoothBorderEnabled
    @JvmField
    val sharkToothZoom = sharktoothBorderZoom
    // airspaceLabelsZoomFlag is labelsAlways, which labelsVisible checks before the zoom.
    @JvmField
    val airspaceLabelsZoomFlag = labelsAlways
    @JvmField
    val airspaceLabelsZoom = labelsZoom
    @JvmField
    val airspaceLabelSkipAmsl = labelsSkipAmsl
    @JvmField
    val airspaceLabelShowTemporary = labelsForTemporaryAlways
    @JvmField
    val airwebDynamicUpdates = airspaceAutoUpdate
    @JvmField
    val forceGps = airspaceForceGpsAltitude
    @JvmField
    val obstacleSafeDistance = obstaclesSafeDistanceTime
    @JvmField
    val obstacleSafeAltMargin = obstaclesSafeAltMargin
    @JvmField
    val altitudeMargin = obstaclesSafeAltMargin
    @JvmField
    val obstacleShowLabelsOnMap = obstaclesShowLabelsOnMap
    // obstacleEvent and obstacleAlerts both switch obstacle events on.
    @JvmField
    val obstacleEvent = shootEventObstacle
    @JvmField
    val obstacleAlerts = shootEventObstacle
    @JvmField
    val obstacleSuppression = eventSuppressionObstacle
    // alertIntervalMs is the obstacle suppression entry, default 5000.
    @JvmField
    val alertIntervalMs = eventSuppressionObstacle
    // The trigger names are the three settings that airspaceLevelEnabled reads.
    @JvmField
    val orangeTrigger = shootEventOrange
    @JvmField
    val redTrigger = shootEventRed
    @JvmField
    val insideTrigger = shootEventInside
    @JvmField
    val orangeEventLabel = eventLabelOrange
    @JvmField
    val redEventLabel = eventLabelRed
    @JvmField
    val insideEventLabel = eventLabelInside
    // The detailed names are the label switches under their other names.
    @JvmField
    val airspaceOrangeDetailed = eventLabelOrange
    @JvmField
    val airspaceRedDetailed = eventLabelRed
    @JvmField
    val airspaceCrossedDetailed = eventLabelInside
    // The suppression and interval names share the orange, red and inside suppression entries,
    // each defaulting to 10000.
    @JvmField
    val orangeSuppression = eventSuppressionOrange
    @JvmField
    val redSuppression = eventSuppressionRed
    @JvmField
    val insideSuppression = eventSuppressionInside
    @JvmField
    val airspaceOrangeInterval = eventSuppressionOrange
    @JvmField
    val airspaceRedInterval = eventSuppressionRed

    // Live tracking
    @JvmField
    val liveTrackingEnabled = livetrackEnabled
    // All the live tracking enable names are one entry.
    @JvmField
    val liveEnabled = livetrackEnabled
    @JvmField
    val livetrackingEnabled = livetrackEnabled
    @JvmField
    val navigLiveEnabled = livetrackEnabled
    // The two temporarily-disabled names are liveTempDontShare, a value kept on this device.
    @JvmField
    val liveTempDisabled = liveTempDontShare
    @JvmField
    val livetrackTempDisabled = liveTempDontShare
    @JvmField
    val shortLivetrackCountdown = liveTempShortDelay
    @JvmField
    val quickMessages = livetrackQuickMessages
    @JvmField
    val liveQuickMsgs = livetrackQuickMessages
    @JvmField
    val liveQuickMessages = livetrackQuickMessages
    @JvmField
    val liveShowAll = livetrackShowPublic
    @JvmField
    val faiOnly = livetrackClaimContest
    @JvmField
    val landingDetection = landingDetectionType
    // STARTTYPE is the landing detection mode entry, default LANDING_AUTOMATIC.
    @JvmField
    val STARTTYPE = landingDetectionType
    @JvmField
    val navigationConfig = navigationState
    @JvmField
    val waypointFilesPref = waypointFiles
    /** Send every live point, also when the fix is not a real one (replay, simulation). */
    @JvmField
    val alwaysSend = devLivetrackDuringReplay
    /** The live server still speaks the older landed-state protocol; cleared when it answers with the new one. */
    @JvmField
    val liveTrackLegacy = ConfigPreference("Internal.LiveTrackLegacy", false, 3)
    /** Send the flight as finished when landing is detected. */
    @JvmField
    val liveSendFlightFinal = ConfigPreference("Livetrack.SendFlightFinal", true)
    // Its own key, default true.
    @JvmField
    val liveStatusBlink = ConfigPreference("Livetrack.StatusBlink", true)
    // The same entry as flarmDbVisited.
    @JvmField
    val flarmIntroShown = flarmDbVisited
    @JvmField
    val safeskyEnabled = ConfigPreference("SafeSky.Enabled", false)
    @JvmField
    val safeskyAddress = ConfigPreference("SafeSky.Address", "")
    @JvmField
    val safeskyManualValue = ConfigPreference("SafeSky.ManualValue", "")
    // Nullable, with no default given in this call.
    @JvmField
    val safeskyAutomaticValue: ConfigPreference<String?> = ConfigPreference("SafeSky.AutomaticAddress")
    // An Int entry with default 10; unlike IntPreference, it is built through ConfigPreference.
    @JvmField
    val safeskyInterval = ConfigPreference("SafeSky.Interval", 10)
    @JvmField
    val safeskyAnonymous = ConfigPreference("SafeSky.Anonymous", false)
    // Reads only the SafeSky switch.
    @JvmStatic
    fun isOtherLivetrackEnabled(): Boolean = safeskyEnabled.value
    @JvmField
    val skySightEnabled = ConfigPreference("SkySight.Enabled", false)
    // The SkySight credentials are created with the same trailing 2 as the main account
    // credentials.
    @JvmField
    val skySightUsername = ConfigPreference("SkySight.Username", "", 2)
    @JvmField
    val skySightPassword = ConfigPreference("SkySight.Password", "", 2)
    @JvmStatic
    fun isSkySightEnabled(): Boolean = skySightEnabled.value

    // Tweaks, volume, startup
    @JvmField
    val volumeWarningRemembered = volumeSkipWarning
    // volumeWarningRemembered is volumeSkipWarning.
    @JvmField
    val startupVolumePercent = volumePct
    // All three names are volumeUp.
    @JvmField
    val volumeAdjustEnabled = volumeUp
    @JvmField
    val checkVolumeOnStartup = volumeUp
    @JvmField
    val restoreVolume = volumeUp
    // originalVolume and savedStreamVolume are volumeInitial, default -1.
    @JvmField
    val originalVolume = volumeInitial
    @JvmField
    val savedStreamVolume = volumeInitial
    /** Below this percentage of the maximum music volume the volume reminder widget warns. */
    @JvmField
    val volumeReminderThreshold = IntPreference("Tweak.VolumeReminderPct", 50, 1)
    // Both names are masterSyncAutoOff.
    @JvmField
    val masterSyncDisabled = masterSyncAutoOff
    @JvmField
    val disableSyncInFlight = masterSyncAutoOff
    @JvmField
    val muteInFlight = mutePhone
    @JvmField
    val prefRejectCalls = rejectCalls
    // Returns the stored masterSyncWasEnabled flag.
    @JvmStatic
    val syncWasDisabled: Boolean get() = masterSyncWasEnabled.value
    // -1 while no mute state is stored, matching unmuteIfNeeded's test.
    @JvmStatic
    val savedRingerMode: Int get() = lastMuteState.value
    // introShown is firstStart, default true.
    @JvmField
    val introShown = firstStart
    @JvmField
    val wizardPending = firstRunWizardAgain
    /** Time of the first NMEA sentence of this run, -1 before it. */
    @JvmField
    val firstNmeaTime = ConfigPreference("_temp.firstNmeaTime", -1.0f, 3)

    // ActiveLook glasses
    @JvmField
    val glassAddress = activeLookDevice
    // Each glasses address name is activeLookDevice.
    @JvmField
    val activeLookAddress = activeLookDevice
    @JvmField
    val activelookAddress = activeLookDevice
    @JvmField
    val activelookName = activeLookName
    @JvmField
    val deviceName = activeLookName
    // Each device info name is activeLookDevInfo.
    @JvmField
    val glassDeviceInfo = activeLookDevInfo
    @JvmField
    val activeLookInfo = activeLookDevInfo
    @JvmField
    val deviceInfo = activeLookDevInfo
    @JvmField
    val glassOldFirmware = activeLookOldFw
    @JvmField
    val oldFirmware = activeLookOldFw
    // Both brightness names are activeLookLuma, default 4.
    @JvmField
    val glassesBrightness = activeLookLuma
    @JvmField
    val activeLookBrightness = activeLookLuma
    @JvmField
    val glassesSensorsEnabled = activeLookAlb
    @JvmField
    val activeLookSensor = activeLookAlb
    // Pitch bias is the vertical shift and yaw bias the horizontal one.
    @JvmField
    val glassesPitchBias = activeLookVShift
    @JvmField
    val glassesYawBias = activeLookHShift
    @JvmField
    val glassesRenderFlag = develActiveLookBitmap
    @JvmField
    val glassDebugDevice = develActiveLookBitmap
    // The glasses page names are activeLookLayout, whose default comes from loadActiveLookDefault.
    @JvmField
    val glassesPages = activeLookLayout
    @JvmField
    val glassPages = activeLookLayout
    @JvmField
    val glassWidgetsPref = activeLookLayout

    // Development and logging
    @JvmField
    val debugLogging = testingLog
    // debugLogging and develLogging are testingLog.
    @JvmField
    val develLogging = testingLog
    // Each name from here to logNMEA is testingExternalSensorLog.
    @JvmField
    val debugSensors = testingExternalSensorLog
    @JvmField
    val debugSerialLogging = testingExternalSensorLog
    @JvmField
    val debugFanetSerial = testingExternalSensorLog
    @JvmField
    val debugNetwork = testingExternalSensorLog
    @JvmField
    val logNMEA = testingExternalSensorLog
    // The three names from here are testingInternalSensorLog.
    @JvmField
    val debugLocation = testingInternalSensorLog
    @JvmField
    val logBaroSamples = testingInternalSensorLog
    @JvmField
    val logRawGps = testingInternalSensorLog
    @JvmField
    val keepShortTracklogs = devDoNotDeleteShortTracklog
    @JvmField
    val manualWindEnabled = devManualWind
    @JvmField
    val manualWindSpeed = devManualWindSpeed
    @JvmField
    val manualWindDirection = devManualWindDir
    @JvmField
    val showWarningArea = devShowObstaclePolygon
    // processedBootstraps and reprocessedBootstraps are proUids, so addProId changes what they
    // return.
    @JvmField
    val processedBootstraps = proUids
    @JvmField
    val reprocessedBootstraps = proUids
    @JvmField
    val develEnabled = ConfigPreference("Devel.Enabled", false, 3)
    @JvmField
    val develVerbose = ConfigPreference("Devel.Verbose", false, 3)
    @JvmField
    val develSimulation = ConfigPreference("Devel.Simulation", false, 3)
    @JvmField
    val develSpeed = ConfigPreference("Devel.Speed", 1.0f, 3)
    @JvmField
    val develInfo = ConfigPreference("Devel.Info", "", 3)
    // Needs only the devel switch.
    @JvmStatic
    fun showExtraPreferences(): Boolean = develEnabled.value
    // Needs both the devel and verbose switches.
    @JvmStatic
    fun showDevelPreferences(): Boolean = develEnabled.value && develVerbose.value
    @JvmStatic
    fun isDevMode(): Boolean = develEnabled.value
    @JvmStatic
    fun isDebug(): Boolean = develEnabled.value
    @JvmStatic
    fun amIExtraUser(): Boolean = develEnabled.value

    // Members asked for by the other parts of the program
    @JvmField
    val activeLookDeviceId = activeLookDevice
    @JvmField
    val activeLookDesigner = ConfigPreference("ActiveLook.Designer", false)
    // Three separate volume keys, each defaulting to 100.
    @JvmField
    val activeLookVolume1 = IntPreference("ActiveLook.Volume1", 100, 1)
    @JvmField
    val activeLookVolume2 = IntPreference("ActiveLook.Volume2", 100, 1)
    @JvmField
    val activeLookVolume3 = IntPreference("ActiveLook.Volume3", 100, 1)
    /** Speed (m/s) above which a takeoff is detected. */
    @JvmField
    val speedThreshold = takeoffSpeed
    // Stored among the devel keys with default 10.
    @JvmField
    val angleThreshold = ConfigPreference("Devel.AngleThreshold", 10.0f, 3)
    @JvmField
    val soundVolume = IntPreference("Sound.Volume", 100, 1)
    @JvmField
    val soundScheme = ConfigPreference("Sound.Scheme", "")
    /** Set when single sounds were changed after a scheme was picked; cleared when the scheme changes. */
    @JvmField
    val soundSchemeFlag = ConfigPreference("Sound.SchemeCustomized", false)
    // The same entry as mutePhone.
    @JvmField
    val pref37716Fix = mutePhone
    @JvmField
    val prefTweakList = ConfigPreference("Tweak.List", "none")
    // Default HeadingSource.GPS.
    @JvmField
    val headingSource = ConfigPreference("Sensors.HeadingSource", org.sollerel.BelraRo.HeadingSource.GPS)
    /** Altitude from the barometer instead of the GPS while baro data is fresh. */
    @JvmField
    val overrideAltitude = ConfigPreference("Sensors.OverrideAltitude", true)
    /** GPS time minus system time (ms), measured at the first real fix; checked by [checkPro]. */
    @JvmField
    val systemTimeOffset = secGpsTimeOffset
    // lastLon and lastLat are the guess coordinates that homeLonLat reads.
    @JvmField
    val lastLon = guessLongitude
    @JvmField
    val lastLat = guessLatitude
    /** True once a real GPS fix gave the time of this run. */
    @JvmField
    var gpsFixed = false
    /** Marks that the GPS time is known; the Pro state is checked again with the new time offset. */
    @JvmStatic
    fun setGpsFixed(fixed: Boolean) {
        // Clearing proCache makes the next checkPro re-evaluate with the current secGpsTimeOffset.
        gpsFixed = fixed
        proCache = null
    }
    /** Stores the state after a change of the recording state. */
    @JvmStatic
    fun updateState(ctx: Context) = sync()
    /** Writes exported preferences back through their entries (the inverse of the export), one commit per store. */
    @JvmStatic
    fun importPreferences(values: Map<String, JsonElement>) {
        // One editor per store, keyed by the store object and made on first use, so each value
        // goes to the store its entry names. Keys with no entry, and entries whose store getter
        // yields null, are skipped. Caches are cleared before the commits, each store is committed
        // synchronously, and proCache is reset last.
        val editors = LinkedHashMap<SharedPreferences, SharedPreferences.Editor>()
        values.forEach { (key, json) ->
            val entry = preferenceEntries[key] ?: return@forEach
            // An entry whose store is not available is skipped rather than failing the whole
            // import.
            val store = entry.prefsSource.invoke() ?: return@forEach
            entry.putFromJson(json, editors.getOrPut(store) { store.edit() })
            entry.cache = null
        }
        // One synchronous commit per store.
        editors.values.forEach { it.commit() }
        proCache = null
    }
    // Legacy acoustic vario screen and the vario player
    @JvmField
    val liftVolumeSetting = varioVolume
    // liftVolumeSetting and varioVolumeUp are varioVolume.
    @JvmField
    val varioVolumeUp = varioVolume
    // The sink volume has its own key; varioVolumeDown is the same entry.
    @JvmField
    val sinkVolumeSetting = IntPreference("Sensors.AcousticVario.SinkVolume", 100, 1)
    @JvmField
    val varioVolumeDown = sinkVolumeSetting
    // The lift names are the beep limit and the sink names the buee limit.
    @JvmField
    val liftThresholdSetting = varioBeepLimit
    @JvmField
    val varioSensitivity = varioBeepLimit
    @JvmField
    val sinkThresholdSetting = varioBueeLimit
    @JvmField
    val varioThreshold = varioBueeLimit
    // The delays have their own keys, default 0.
    @JvmField
    val liftBeepDelaySetting = ConfigPreference("Sensors.AcousticVario.LiftDelay", 0.0f)
    @JvmField
    val sinkBeepDelaySetting = ConfigPreference("Sensors.AcousticVario.SinkDelay", 0.0f)
    // The lift and sink sound switches have their own keys, each default true.
    @JvmField
    val liftSoundSetting = ConfigPreference("Sensors.AcousticVario.LiftSound", true)
    @JvmField
    val varioSoundClimb = liftSoundSetting
    @JvmField
    val sinkSoundSetting = ConfigPreference("Sensors.AcousticVario.SinkSound", true)
    @JvmField
    val varioSoundSink = sinkSoundSetting
    // varioAlarmEnabled is the sink sound switch.
    @JvmField
    val varioAlarmEnabled = sinkSoundSetting
    @JvmField
    val silentWhenFlatSetting = varioMuteWhenLanded
    // varioSmoothing is varioAvgLift.
    @JvmField
    val varioSmoothing = varioAvgLift
    @JvmField
    val advancedButtonSetting = varioCustomProfileEnabled
    // The two source names are the external barometer and external GPS switches.
    @JvmField
    val baroSourceSetting = externalBarometer
    @JvmField
    val gpsSourceSetting = externalGps
    @JvmField
    val acousticVarioEnabledOnGround = ConfigPreference("Sensors.AcousticVario.EnabledOnGround", false)
    // The speech rate and pitch have their own keys, each default 100.
    @JvmField
    val ttsSpeed = IntPreference("Sound.TtsSpeed", 100, 1)
    @JvmField
    val ttsPitch = IntPreference("Sound.TtsPitch", 100, 1)
    /** The speech rate and pitch settings are Pro features. */
    @JvmStatic
    fun ttsControlsEnabled(): Boolean = checkPro(false)

    // Airspace behaviour screen: the check boxes, switches, values and spinners by their listener kind
    @JvmField
    val airspaceCheck0 = labelsSkipAmsl
    // The indexed names are the entries the airspace behaviour screen binds by position; each one
    // is the named entry it is set from.
    @JvmField
    val airspaceCheck1 = labelsForTemporaryAlways
    @JvmField
    val airspaceCheck2 = airspaceForceGpsAltitude
    @JvmField
    val airspaceCheck3 = obstaclesShowLabelsOnMap
    @JvmField
    val airspaceCheck4 = eventLabelInside
    @JvmField
    val airspaceCheck5 = eventLabelRed
    @JvmField
    val airspaceCheck6 = eventLabelOrange
    // The switch indices 0 to 2 are inside, red and orange, in that order.
    @JvmField
    val airspaceSwitch0 = shootEventInside
    @JvmField
    val airspaceSwitch1 = shootEventRed
    @JvmField
    val airspaceSwitch2 = shootEventOrange
    @JvmField
    val airspaceUnitValue = airspaceMaxDiscoverDistance
    @JvmField
    val airspaceSeconds = obstaclesSafeDistanceTime
    @JvmField
    val airspaceMeters = obstaclesSafeAltMargin
    // The spinner order is obstacle, inside, red, orange.
    @JvmField
    val firstSpinnerSetting = eventSuppressionObstacle
    @JvmField
    val secondSpinnerSetting = eventSuppressionInside
    @JvmField
    val thirdSpinnerSetting = eventSuppressionRed
    @JvmField
    val fourthSpinnerSetting = eventSuppressionOrange
    @JvmField
    val showAirspaceLabels = labelsAlways
    /** Advanced airspace handling: per-airspace states and height overrides. */
    @JvmField
    val airspaceBehaviorEnabled = ConfigPreference("Airspace.AdvancedMode", false)
    // Both helpers read the single advanced-mode switch.
    @JvmStatic
    fun isAdvancedAirspaceMode(): Boolean = airspaceBehaviorEnabled.value
    @JvmStatic
    fun heightTypeEditable(): Boolean = airspaceBehaviorEnabled.value
    /** Airspace outlines are dashed from this zoom level on, when enabled. */
    @JvmField
    val maxAirspaceAltitudeUseDefault = ConfigPreference("Airspace.AltitudeLimitEnabled", false)
    // An integer zoom level with default 21, paired with the enable switch above.
    @JvmField
    val maxAirspaceAltitude = IntPreference("Airspace.AltitudeLimitZoom", 21, 1)
    /** Obstacle alerts: width (m) of the corridor beside the track, and the speed (km/h) below which none are given. */
    @JvmField
    val sideWidth = IntPreference("Obstacles.SideWidth", 50, 1)
    // Float in km/h, default 10.
    @JvmField
    val minSpeedKmh = ConfigPreference("Obstacles.MinSpeedKmh", 10.0f)

    // Legacy settings screen
    @JvmField
    val primaryTextPref = sollerelUsername
    // primaryTextPref and secondaryTextPref are the account username and password entries.
    @JvmField
    val secondaryTextPref = sollerelPassword
    @JvmField
    val overlayEnabled = ConfigPreference("Display.Overlay", false)
    // Overlay mode and style are stored as strings with default "0".
    @JvmField
    val overlayMode = ConfigPreference("Display.OverlayMode", "0")
    @JvmField
    val overlayStyle = ConfigPreference("Display.OverlayStyle", "0")
    @JvmField
    val secondaryColorEnabled = ConfigPreference("Display.SecondaryColorEnabled", false)
    @JvmField
    val ignorePowerCheck = ConfigPreference("Tweak.IgnorePowerCheck", false)
    // The same entry as flarmExpirationDate.
    @JvmField
    val flarmLicence = flarmExpirationDate
    @JvmField
    val flarmAvailable = ConfigPreference("Internal.FlarmAvailable", false, 3)
    // The ActiveLook switches from here have their own keys.
    @JvmField
    val activeLookGestures = ConfigPreference("ActiveLook.Gestures", false)
    @JvmField
    val activeLookAutoConnect = ConfigPreference("ActiveLook.AutoConnect", true)
    @JvmField
    val activeLookShowLive = ConfigPreference("ActiveLook.ShowLive", true)
    @JvmField
    val activeLookCenterLine = ConfigPreference("ActiveLook.CenterLine", false)
    @JvmField
    val maxGlideSpeedKmh = ConfigPreference("ActiveLook.MaxGlideSpeedKmh", 50.0f)

    // Startup, hints and internal state
    @JvmField
    val notificationPolicyRequested = ConfigPreference("Internal.NotificationPolicyRequested", false, 3)
    // syncFlags is the same integer entry, default 0.
    @JvmField
    val changeFlags = IntPreference("Internal.ChangeFlags", 0, 3)
    @JvmField
    val syncFlags = changeFlags
    // The startup and hint flags below are all device-only values with default false.
    @JvmField
    val startupIntroShown = ConfigPreference("Internal.StartupIntroShown", false, 3)
    @JvmField
    val startupSetupShown = ConfigPreference("Internal.StartupSetupShown", false, 3)
    @JvmField
    val startupDialogShown = ConfigPreference("Internal.StartupDialogShown", false, 3)
    @JvmField
    val hintDismissed = ConfigPreference("Internal.HintDismissed", false, 3)
    @JvmField
    val taskToWaypointHintDismissed = ConfigPreference("Internal.TaskToWaypointHintDismissed", false, 3)
    @JvmField
    val gpsDialogDismissed = ConfigPreference("Internal.GpsDialogDismissed", false, 3)
    @JvmField
    val livetrackPromptDone = ConfigPreference("Internal.LivetrackPromptDone", false, 3)
    // Default true, unlike the prompt-done flag above.
    @JvmField
    val showLivetrackPrompt = ConfigPreference("Livetrack.ShowPrompt", true)
    @JvmField
    val trivialNotification = ConfigPreference("Tweak.TrivialNotification", false)
    // The default null carries no runtime type, so the kind is set to STRING explicitly after
    // construction.
    @JvmField
    val sollerelSession: ConfigPreference<String?> = ConfigPreference("Sec.SolleRel.Session", null as String?, 2).apply { kind = TypedPreference.STRING }
    // The same entry as sollerelSession.
    @JvmField
    val livetrackLogin = sollerelSession

    // Sensors, flight model
    @JvmField
    val units = unitAltitude
    // The QNH and lag values from here have their own keys.
    @JvmField
    val qnhFixed = ConfigPreference("Sensors.QnhFixed", false)
    @JvmField
    val gpsLagSeconds = ConfigPreference("Sensors.GpsLagSeconds", 1.0f)
    @JvmField
    val baroLagSeconds = ConfigPreference("Sensors.BaroLagSeconds", 0.0f)
    @JvmField
    val pressureFilterSigma = ConfigPreference("Sensors.Barometer.FilterSigma", 1.0f)
    // baroConfig and filterSetting both name the low-pass filter weight.
    @JvmField
    val baroConfig = baroLowPassFilterWeight
    @JvmField
    val markSensorAltitude = ConfigPreference("Display.MarkSensorAltitude", true)
    // The same entry as devManualWind.
    @JvmField
    val manualSuffixSetting = devManualWind
    // The same entry as testingExternalSensorLog.
    @JvmField
    val giveUpLogging = testingExternalSensorLog
    // Two devel switches for closing BLE sensors, each default false.
    @JvmField
    val bleResetSensorsOnClose = ConfigPreference("Devel.BleResetSensorsOnClose", false, 3)
    @JvmField
    val bleClearSourceOnClose = ConfigPreference("Devel.BleClearSourceOnClose", false, 3)
    @JvmField
    val fanetName = ConfigPreference("Fanet.Name", "")
    @JvmField
    val fanetFirmwareDate = ConfigPreference("Internal.FanetFirmwareDate", "", 3)
    /** FANET aircraft type sent with our position (1 = paraglider). */
    @JvmField
    val aircraftType = ConfigPreference("Fanet.AircraftType", "1")
    /** Altitude reserve (m) kept per km to the end of speed section. */
    @JvmField
    val reservePerKm = ConfigPreference("Contest.ReservePerKm", 10.0f)
    // Float, default 2.
    @JvmField
    val shadowSize = ConfigPreference("Display.ShadowSize", 2.0f)
    @JvmField
    val maverickSdkKey = ConfigPreference("Maverick.SdkKey", "")
    @JvmField
    val coPilot = ConfigPreference("Pilot.CoPilot", "")
    // Returns the raw co-pilot setting.
    @JvmStatic
    fun getCoPilot(): String = coPilot.value
    // Puts " / " before the co-pilot setting in every case.
    @JvmStatic
    fun getCoPilotName(): String = " / " + coPilot.value
    /** Android 10 and later let the tracking service start other apps only with the overlay permission. */
    @JvmStatic
    fun canLaunchIntents(): Boolean =
        Build.VERSION.SDK_INT < 29 || android.provider.Settings.canDrawOverlays(context)
}
