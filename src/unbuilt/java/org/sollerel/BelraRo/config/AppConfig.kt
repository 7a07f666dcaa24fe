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
import com.google.android.gms.internal.mlkit_vision_barcode.sb_2
import com.google.android.gms.internal.mlkit_vision_barcode.tc_2
import com.google.gson.JsonElement
import devliving.online.securedpreferencestore.c_2
import event.FlightEventType
import geodesy.LonLat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import org.greenrobot.eventbus.EventBus
import org.sollerel.BelraRo.AltSource
import org.sollerel.BelraRo.ExtSensorType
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
import org.sollerel.BelraRo.util.Utils
import org.sollerel.BelraRo.widget.WidgetPage
import org.sollerel.BelraRo.widget.wp.WPEmpty
import theme.Theme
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
object AppConfig : OnSharedPreferenceChangeListener, CoroutineScope by MainScope() {

    var initialized = false

    lateinit var _appContext: Context
    /** Application context; throws when accessed before it was set. */
    val appContext: Context get() = _appContext

    lateinit var _prefs: SharedPreferences
    /** Direct access to [SharedPreferences]. */
    val prefsInstance: SharedPreferences get() = _prefs

    var _devicePrefs: SharedPreferences? = null

    @SuppressLint("StaticFieldLeak")
    var _secPrefStore: c_2? = null

    lateinit var _resources: Resources

    /** Direct access to [Resources]. */
    val resourcesInstance: Resources get() = _resources

    var typefaceRegular: Typeface? = null

    var typefaceBold: Typeface? = null

    var orientationCount = 0

    lateinit var display: DisplayInfo

    val pageList = ArrayList<WidgetPage>()
    val widgetPages = ArrayList<WidgetPage>()
    val pendingPages = ArrayList<WidgetPage>()
    val pendingLayouts = ArrayList<WidgetPage>()

    val preferenceEntries = LinkedHashMap<String, PreferenceEntry<*>>()

    var cachedString: String? = null

    // Cached info about Pro status
    var proCache: Boolean? = null

    var cachedVolume = null as Int?

    /** Timezone configured on the device. */
    val zoneId: ZoneId = try {
        ZoneId.systemDefault()
    } catch (e: Exception) {
        Logger.taggedError("config", "zoneId error: $e")
        ZoneId.of("UTC")
    }

    private val listeners = LinkedHashSet<OnSharedPreferenceChangeListener>()

    val lazyValue = lazy(io.ktor.client.g_2.r0)

    val configVersion = IntPreference("App.Config.Version", -1, 3)
    val sollerelUsername = ConfigPreference("SolleRel.Username", "", 2)
    val sollerelPassword = ConfigPreference("SolleRel.Password", "", 2)
    val sollerelAuthToken = ConfigPreference("SolleRel.AuthToken", "", 2)
    val secSollerelUid = ConfigPreference("Sec.Sollerel.Uid", "", 4)
    val pilotName = ConfigPreference("Pilot.Name", "")
    val gliderName = ConfigPreference("Glider.Name", "")
    val gliderCtg = ConfigPreference("Glider.Ctg", "")
    val gliderCtgHG = ConfigPreference("Glider.CtgHG", "")
    val gliderFaiClass = ConfigPreference("Glider.FAIClass", "3")
    val gliderEngineType = ConfigPreference("Glider.EngineType", "T")
    val gliderListRefreshed = ConfigPreference("Internal.GliderListRefreshed", "", 3)
    val testingGpsSource = ConfigPreference("Testing.GPSSource", AltSource.SENSOR, 3)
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
    val activeLookName = ConfigPreference("ActiveLook.Name", "")
    val activeLookDevice = ConfigPreference("ActiveLook.Device", "")
    val activeLookDevInfo = ConfigPreference("Internal.ActiveLookDevInfo", "", 3)
    val activeLookOldFw = ConfigPreference("Internal.ActiveLookOldFw", false, 3)
    val activeLookAlb = ConfigPreference("ActiveLook.Alb", false)
    val activeLookLuma = IntPreference("ActiveLook.Luma", 4, 1)
    val activeLookHShift = IntPreference("ActiveLook.HShift", 0, 1)
    val activeLookVShift = IntPreference("ActiveLook.VShift", 0, 1)
    val develActiveLookBitmap = ConfigPreference("Devel.ActiveLookBitmap", false, 3)
    val activeLookLayout = ObjectPreference("ActiveLook.Layout", GWPageCollection.serializer(), io.ktor.client.g_2.l0)
    val bluetoothAddress = ConfigPreference("Sensors.Bluetooth.Address", "")
    val bluetoothName = ConfigPreference("Sensors.Bluetooth.Name", "")
    val bluetoothType = IntPreference("Sensors.Bluetooth.Type", 0, 1)
    val usbBaudrate = ConfigPreference("Sensors.USB.Baudrate", 115200)
    val networkPort = ConfigPreference("Sensors.Network.Port", 10110)
    val networkHost = ConfigPreference("Sensors.Network.Host", "")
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
    val varioProfile = ObjectPreference(VarioProfileConfig.serializer(), SoundCustomizationActivity.defaultProfile)
    val varioDynamicFreq = ConfigPreference("Sensor.AcousticVario.DynamicFreq", false)
    val baroLowPassFilterWeight = ConfigPreference("Sensors.Barometer.LowPassFilterWeight", 0.03f)
    val fullscreen = ConfigPreference("Display.Fullscreen", true)
    val brightness = ConfigPreference("_temp.brightness", -1.0f, 3)
    val orientation = ConfigPreference("Display.Orientation", ScreenOrientation.PORTRAIT)
    val repaintInterval = ConfigPreference("Display.RepaintInterval", "500")
    val widgetTitleSize = ConfigPreference("Display.WidgetTitleSize", "100")
    val widgetTitleFont = ConfigPreference("Display.WidgetTitleFont", "default")
    val widgetTitleColor = IntPreference("Display.WidgetTitleColor", Color.rgb(127, 127, 127), 1)
    val widgetTitleOutline = ConfigPreference("Display.WidgetTitleOutline", false)
    val orientationColor = IntPreference("Display.WidgetTitleOutlineColor", WhiteTheme.backgroundColor, 1)
    val language = ConfigPreference("Display.Language", "")
    val extSensors = EnumSetPreference(EnumSet.noneOf(ExtSensorType::class.java))
    val builtInFanet = ConfigPreference("Sensors.BuiltInFanet", false)
    val igcReplayFilename = ConfigPreference("Testing.IGCReplayFilename", "", 3)
    val theme = ConfigPreference("Display.Theme", "WhiteTheme")
    val screenOccupationX = IntPreference("App.ScreenOccupation.X", 0, 3)
    val screenOccupationY = IntPreference("App.ScreenOccupation.Y", 0, 3)
    val firstStart = ConfigPreference("FirstStart", true, 3)
    val testingLog = ConfigPreference("Testing.Log", false, 1)
    val testingExternalSensorLog = ConfigPreference("Testing.ExternalSensorLog", false, 1)
    val testingInternalSensorLog = ConfigPreference("Testing.InternalSensorLog", false, 1)
    val gliderTrimSpeed = ConfigPreference("Glider.TrimSpeed", 38.0f)
    val gliderGoalGlideRatio = ConfigPreference("Glider.GoalGlideRatio", 9.0f)
    val firstRunWizardAgain = ConfigPreference("Testing.FirstRunWizardAgain", false, 1)
    val triangleClosing = ConfigPreference("Contest.TriangleClosing", 20.0f)
    val coefVP5 = ConfigPreference("Contest.CoefVP5", 1.0f)
    val coefPT = ConfigPreference("Contest.CoefPT", 1.2f)
    val coefFT = ConfigPreference("Contest.CoefFT", 1.4f)
    val webViewDebug = ConfigPreference("Testing.WebViewDebug", false, 3)
    val keyEnterPan = IntPreference("Keys.EnterPan", -1, 1)
    val keyMenu = IntPreference("Keys.Menu", -1, 1)
    val keyNextPage = IntPreference("Keys.NextPage", -1, 1)
    val keyPreviousPage = IntPreference("Keys.PreviousPage", -1, 1)
    val keyZoomIn = IntPreference("Keys.ZoomIn", -1, 1)
    val keyZoomOut = IntPreference("Keys.ZoomOut", -1, 1)
    val keyMapPanLeft = IntPreference("Keys.MapPanLeft", -1, 1)
    val keyMapPanRight = IntPreference("Keys.MapPanRight", -1, 1)
    val keyMapPanUp = IntPreference("Keys.MapPanUp", -1, 1)
    val keyMapPanDown = IntPreference("Keys.MapPanDown", -1, 1)
    val keyPrevWaypoint = IntPreference("Keys.PrevWaypoint", -1, 1)
    val keyNextWaypoint = IntPreference("Keys.NextWaypoint", -1, 1)
    val keyBrightnessInc = IntPreference("Keys.BrightnessInc", -1, 1)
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
    val lastMuteState = IntPreference("_temp.lastMuteState", -1, 3)
    val navigationState = ObjectPreference("Navigation.State", JsonElement::class.java, io.ktor.client.g_2.q0)
    val guessLongitude = ConfigPreference("App.GuessLongitude", -40.0f, 3)
    val guessLatitude = ConfigPreference("App.GuessLatitude", 40.0f, 3)
    val stateSync = IntPreference("State.Sync", 0, 3)
    val unitDistance = ConfigPreference("Unit.Distance", io.ktor.client.g_2.v0)
    val unitCompetitionDistance = ConfigPreference("Unit.CompetitionDistance", io.ktor.client.g_2.u0)
    val unitAltitude = ConfigPreference("Unit.Altitude", io.ktor.client.g_2.t0)
    val unitAirspaceAltitude = ConfigPreference("Unit.AirspaceAltitude", io.ktor.client.g_2.s0)
    val unitSpeed = ConfigPreference("Unit.Speed", io.ktor.client.g_2.w0)
    val unitWindSpeed = ConfigPreference("Unit.WindSpeed", PreferenceDefaults.windSpeedUnit)
    val unitVerticalSpeed = ConfigPreference("Unit.VerticalSpeed", io.ktor.client.g_2.x0)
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
    val waypointFiles = ObjectPreference("Navigation.WaypointFiles", WaypointFiles::class.java, PreferenceDefaults.waypointFiles)
    val airspaceFiles = ObjectPreference("Airspace.Files", Array<String>::class.java, io.ktor.client.g_2.m0)
    val airspaceState = ObjectPreference("Airspace.State", com.google.gson.n_2::class.java, io.ktor.client.g_2.n0)
    val airspaceMaxDiscoverDistance = IntPreference("Airspace.MaxDiscoverDistnace", 10000, 1)
    val sharktoothBorderEnabled = ConfigPreference("Airspace.SharktoothBorderEnabled", true)
    val sharktoothBorderZoom = IntPreference("Airspace.SharktoothBorderZoom", 27, 1)
    val airspaceFilling = ConfigPreference("Airspace.Filling", AirspaceFilling.NONE)
    val airspaceFillingAlpha = IntPreference("Airspace.Filling.Alpha", 45, 1)
    val labelsAlways = ConfigPreference("Airspace.LabelsAlways", false)
    val labelsForTemporaryAlways = ConfigPreference("Airspace.LabelsForTemporaryAlways", true)
    val labelsSkipAmsl = ConfigPreference("Airspace.LabelsSkipAMSL", false)
    val labelsZoom = IntPreference("Airspace.LabelsZoom", 21, 1)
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
    val landingDetectionType = ConfigPreference("LandingDetectionType", LandingDetectionType.LANDING_AUTOMATIC)
    val livetrackEnabled = ConfigPreference("Livetrack.Enabled", false)
    val livetrackClaimContest = ConfigPreference("Livetrack.ClaimContest", true)
    val livetrackShowPublic = ConfigPreference("Livetrack.ShowPublic", true)
    val livetrackFlightPublic = ConfigPreference("Livetrack.FlightPublic", true)
    val liveTempDontShare = ConfigPreference("Internal.LiveTempDontShare", false, 3)
    val liveTempShortDelay = ConfigPreference("Internal.LiveTempShortDelay", false, 3)
    val takeoffSpeed = ConfigPreference("TakeoffSpeed", 1.6666667f)
    val livetrackQuickMessages = ObjectPreference("Livetrack.QuickMessages", Array<String>::class.java, io.ktor.client.g_2.o0)
    val mapsforgeMapFiles = ObjectPreference("Mapsforge.MapFiles", Array<String>::class.java, io.ktor.client.g_2.p0)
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
    val proUids = ConfigPreference(HashSet<String>())
    val secProUid: ConfigPreference<String?> = ConfigPreference("Sec.ProUid")
    val secProUserId: ConfigPreference<String?> = ConfigPreference("Sec.ProUserId")
    val secProToTimestamp: ConfigPreference<Long> = ConfigPreference("Sec.ProToTimestamp", 4, null)
    val secGpsTimeOffset: ConfigPreference<Long> = ConfigPreference("Sec.GpsTimeOffset", 4, null)
    val secTest = ConfigPreference("Sec.test", "", 4)
    val sntpVsGpsOffset: ConfigPreference<Long> = ConfigPreference("Internal.SntpVsGpsOffset", 3, null)

    /** Get the extended layout of page, which is dictated by layout mode (screen size / orientation).
     * The layout is read from file; if the file doesn't exist, the default layout is used.
     * Returns array of JsonElement to be fed to [WidgetPage.parse]. */
    fun loadLayoutElements(context: Context, grid: ScreenMetrics): Array<JsonElement> {
        val filename = if (grid.gridWidth > grid.gridHeight) "landscape.layout" else "portrait.layout"
        val file = File(context.filesDir, filename)
        if (file.exists()) {
            m7.a_2(FileReader(file)).use { reader ->
                return LiveGson.gson.fromJson(reader, Array<JsonElement>::class.java)
            }
        } else {
            // Use default layout from resources
            return LiveGson.gson.fromJson(tc_2.c(context, grid), Array<JsonElement>::class.java)
        }
    }


    fun proUpToString(): String = Utils.timestampToUtcString(secProToTimestamp.value * 1000)

    fun proUpToLabel(): String = string(R.string.prefAboutProUpTo) + " " + proUpToString()


    /** Returns iso639-1 code of the language configured by the language setting. The language setting itself can be
     * empty which is handled here properly. */
    fun languageCode() = language.value.let { if (it == "") Locale.getDefault().language else it }

    fun gliderCtgValue() = if (isHgGlider) gliderCtgHG.value else gliderCtg.value

    fun setGliderCtgValue(value: String) {
        if (isHgGlider) gliderCtgHG.value = value else gliderCtg.value = value
    }

    fun gliderCtgName() = when {
        isHgGlider -> mapValue(gliderCtgHG.value, R.array.prefGliderCtgHGValues, R.array.prefGliderCtgHG)
        else -> mapValue(gliderCtg.value, R.array.prefGliderCtgValues, R.array.prefGliderCtg)
    }

    val isCompetitionFaiClass: Boolean get() = Utils.parseIntOrDefault(3, gliderFaiClass.value) >= 11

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
        return if (isCompetitionFaiClass) faiClassName + (if (isTextT()) "2" else "1") + gliderEngineType.value
        else faiClassName
    }

    val isHgGlider: Boolean get() = gliderFaiClass.value == "1"

    val isFaiLowClass: Boolean get() = gliderFaiClass.value.let{ it == "3" || it == "11" || it == "12" }


    /** Saves [json] as the current page layout. With [ImportMode.ADD_PAGES], the currently stored pages are
     * appended to it.
     *
     * @param importConfigType in what way to import the json config
     */
    fun reloadPages(context: Context, grid: ScreenMetrics, json: ArrayList<WidgetPage>, importConfigType: ImportMode) {
        val pages = if (importConfigType == ImportMode.ADD_PAGES) ArrayList(json + loadPagesOrDefault(context, grid)) else json
        savePages(context, grid, pages, saveToFile = true)
    }


    /** Update the screen brightness and orientation to the values defined in the configuration. */
    fun applyDefaultOrientation(a: Activity) {
        applyOrientation(a, OrientationSetting.CONFIG)
    }

    /** Update the screen brightness and orientation to the values defined in the configuration. */
    fun applyOrientation(a: Activity, orientation: OrientationSetting) {
        a.volumeControlStream = AudioManager.STREAM_MUSIC
        applyWindowFlags(a)
        applyOrientationSetting(a, orientation)
        with(a.window.attributes) {
            screenBrightness = brightness.value
        }
    }

    val isTriangleClosingSet get() = triangleClosing.value >= 0

    fun checkPro(force: Boolean): Boolean {
        if (_secPrefStore == null) return false
        if (proCache != null && !force) return proCache!!
        proCache = false
        if (abs(secGpsTimeOffset.value) >= 1L * 24 * 3600 * 1000) {
            Logger.info("Not pro; code: 0x70")
            return false
        }
        val rememberedUserId = (secProUid.value ?: secProUserId.value)
        if (rememberedUserId == null) {
            Logger.info("Not pro; code: 0x115e30")
            return false
        }
        if (rememberedUserId != "00000000-0000-0000-0000-000000000000" &&
            rememberedUserId != secSollerelUid.value) {
            Logger.info("Not pro; code: 0x115e3")
            return false
        }
        proCache = secProToTimestamp.value > System.currentTimeMillis() / 1000;
        return proCache!!
    }

    fun keyBindingFor(code: Int): MapKeyAction? = MapKeyAction.values().find { it.pref.value == code }

    val liveApiUrl: String get() = if (devLivetrackApiDev.value) "https://live2.test.flightportal.example/api/" else "https://live2.flightportal.example/api/"

    /** Fail-proof version of [parseLayout]. Returns a single empty page in case of any parsing error. */
    fun loadFailOverLayout(context: Context, fix: FixProcessor, grid: ScreenMetrics, layout: String): ArrayList<WidgetPage> {
        return try {
            parseLayout(context, fix, grid, layout)
        } catch (err: Throwable) {
            Logger.errorWithCause("loadFailOverLayout() tries to fail", err)
            arrayListOf(WPEmpty().apply { init(0, fix, grid) })
        }
    }

    /** Parses given page setup json and returns a list of pages. Throws an exception on an error. */
    fun parseLayout(context: Context, fix: FixProcessor, grid: ScreenMetrics, pagesSerialized: String): ArrayList<WidgetPage> {
        val jar = LiveGson.gson.fromJson(pagesSerialized, Array<JsonElement>::class.java)
        val retval = ArrayList<WidgetPage>()
        jar.forEachIndexed { i, jsonElement ->
            WidgetPage.parse(jsonElement, i, fix, grid, context)?.let { retval.add(it) }
        }
        if (retval.isEmpty()) {
            Logger.error("layout: loaded zero pages from layout json")
        }
        return retval
    }

    fun addProId(id: String) {
        val newS = HashSet<String>(proUids.value)
        newS.add(id)
        proUids.value = newS
    }

    fun prepareDirs(context: Context) {
        try {
            advertDir(context).mkdirs()
            externalFilesDirMap()?.mkdirs()
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                val dirs = sb_2.a
                for (i in 0 until 10) {
                    externalDir(dirs[i])
                }
            }
        } catch (e: Throwable) {
            Logger.exception(e)
        }
    }

    fun advertDir(context: Context) = File(context.cacheDir, "advert")

    /** Use the below methods to register or deregister a listener on [AppConfig].
     * Use this instead of [SharedPreferences.registerOnSharedPreferenceChangeListener] which works only on previously
     * used key.
     */
    fun addListener(l: OnSharedPreferenceChangeListener) {
        synchronized(this) {
            listeners.add(l)
        }
    }

    val airspaceApiUrl: String get() = if (devAirspaceApiDev.value) "https://airspace.test.flightportal.example/" else "https://airspace.flightportal.example/"

    fun ensureGpsSourceNotIgc() {
        if (!devRememberIgcReplay.value && testingGpsSource.value == AltSource.IGC)
            testingGpsSource.value = AltSource.SENSOR
    }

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

    val isUidAllowed get() = secSollerelUid.value in arrayOf(
        "Eho7ElNBBbPmqE9m2bIxtXyWtdeh",
        "B5u8oJjm7rbxZvMAjBDzwPWs7L8U",
        "Q75fkXze32e5Bcv4zuvsRQeILsg4",
        "CvurwbMsbrPXP1jkRVdGtbcFVIyO",
        "uAF4vLgmWROIhGhN2KHW2H0iEruX",
        "Msqj0KACOavKlbHg6Tqra26YYnIx",
    )

    fun savePages(context: Context, grid: ScreenMetrics, pages: ArrayList<WidgetPage>, saveToFile: Boolean) {
        // Save serialized pages into the layout file
        try {
            val jar = pages.map { it.toJson() }
            val data = LiveGson.gson.toJson(jar).toByteArray()
            val filename = if (grid.gridWidth > grid.gridHeight) "landscape.layout" else "portrait.layout"
            val fos: FileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)
            fos.write(data)
            fos.close()
            val msg = String.format("Write done: file=%s/%s size=%d", context.filesDir, filename, data.size)
            Logger.debug(msg)
            if (saveToFile) {
                EventBus.getDefault().postSticky(PagesChangedEvent())
            }
        } catch (err: Throwable) {
            Logger.errorWithCause("Cannot save page setup!", err)
        }
    }

    fun applyConfigOrientation(a: Activity) {
        val orientation = OrientationSetting.CONFIG
        applyOrientationSetting(a, orientation)
    }

    fun applyOrientationSetting(activity: Activity, orientation: OrientationSetting) {
        display = DisplayInfo(activity)
        val widthPixels = resourcesInstance.displayMetrics.widthPixels

        when (this.orientation.value.ordinal) {
            0 -> {
                val rotation: Any = if (Build.VERSION.SDK_INT >= 30) {
                    activity.display?.rotation ?: OrientationSetting.CONFIG
                } else {
                    (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
                }
                when (orientation) {
                    OrientationSetting.CONFIG -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    }
                    OrientationSetting.LANDSCAPE -> {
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
                    OrientationSetting.PORTRAIT -> {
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
            1 -> {
                when (orientation) {
                    OrientationSetting.CONFIG -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    OrientationSetting.LANDSCAPE -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    OrientationSetting.PORTRAIT -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }

            }
            2 -> {
                when(orientation) {
                    OrientationSetting.LANDSCAPE -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    else -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
            3 -> {
                when(orientation) {
                    OrientationSetting.CONFIG -> {
                        try {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        } catch (err: Throwable) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                    }
                    OrientationSetting.LANDSCAPE -> {
                        try {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        } catch (err: Throwable) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                    }
                    OrientationSetting.PORTRAIT -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
            4 -> {
                when (orientation) {
                    OrientationSetting.CONFIG -> {
                        try {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        } catch (err: Throwable) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                    OrientationSetting.LANDSCAPE -> {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                    OrientationSetting.PORTRAIT -> {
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

    fun applyWindowFlags(a: Activity) {
        try {
            val window = a.window
            if (keepDisplayOn.value)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            if (Build.VERSION.SDK_INT >= 30) {
                val insetsController = h1.a1_2.j(window.decorView)
                if (fullscreen.value) {
                    insetsController?.a?.p(WindowInsets.Type.statusBars())
                    insetsController?.a?.x()
                } else {
                    insetsController?.a?.y(WindowInsets.Type.statusBars())
                }
            } else {
                if (fullscreen.value)
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                else
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            if (Build.VERSION.SDK_INT < 27) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            } else {
                a.setShowWhenLocked(true)
            }
        } catch (err: Exception) {
            Logger.exception(err)
        }
    }

    fun storeBluetoothDevice(device: BluetoothDevice?) {
        if (device == null) {
            bluetoothName.value = ""
            bluetoothType.value = BluetoothDevice.DEVICE_TYPE_UNKNOWN
            bluetoothAddress.value = ""
        } else {
            bluetoothName.value = device.name ?: ""
            bluetoothType.value = device.type
            bluetoothAddress.value = device.address
        }
    }

    fun isLandscapeOrientation(): Boolean =
        orientation.value == ScreenOrientation.LANDSCAPE ||
        orientation.value == ScreenOrientation.REVERSE_LANDSCAPE


    fun setKeyBinding(keyBinding: MapKeyAction, value: Int?) {
        val editor = prefsInstance.edit()
        // remove a previous key binding if another button binds to the same key
        if (value != null) {
            MapKeyAction.values().forEach {
                if (keyBindingValue(it) == value) {
                    editor.putInt(it.pref.key, -1)
                }
            }
        }
        editor.putInt(keyBinding.pref.key, value ?: -1)
        editor.apply()
    }

    fun themeFor(c: Theme?, grid: ScreenMetrics): Theme {
        return ensureTheme(c, grid, theme.value)
    }

    fun storeSecure(sec_timestamp: Long, sec_userid: String): Boolean {
        proCache = null

        _secPrefStore?.let {
            secProUid.save(sec_userid, true)
            secProUid.cache = null

            secProToTimestamp.save(sec_timestamp, true)
            secProToTimestamp.cache = null
            proCache = null
            return true
        }
        Logger.error("SecPref null")
        return false
    }

    fun ensureTheme(c: Theme?, grid: ScreenMetrics, themeName: String): Theme =
        if (c == null || c::class.java.name != themeName) try {
            (Class.forName("org.sollerel.BelraRo.theme.$themeName").newInstance() as Theme).apply {
                configure(grid.gridWidth, grid.scale, grid.gridHeight)
            }
        } catch (e: Exception) {
            Logger.warningException(e)
            BlackTheme().apply { configure(grid.gridWidth, grid.scale, grid.gridHeight) }
        } else {
            c.apply {
                configure(grid.gridWidth, grid.scale, grid.gridHeight)
            }
        }

    val airspaceApiName get() = if (devAirspaceApiDev.value) "airspace-dev" else "airspace"

    /** Sound level of the given flight event, as set by the sound preferences. */
    fun flightEventSoundLevel(event: FlightEventType): Int {
        return when (event) {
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
            FlightEventType.COMP_START -> if (soundCompTurnpointCrossed.value) 2 else 1
            FlightEventType.COMP_ESS_CROSSED -> if (soundCompEssCrossed.value) 2 else 1
            FlightEventType.COMP_GOAL_CROSSED -> if (soundCompGoalCrossed.value) 2 else 1
            FlightEventType.AIRSPACE_CROSSED_2, FlightEventType.AIRSPACE_CROSSED_1 -> if (soundAirspaceCrossed.value) 4 else 1
            FlightEventType.AIRSPACE_RED_WARNING -> if (soundAirspaceRedWarn.value) 3 else 1
            FlightEventType.AIRSPACE_ORANGE_WARNING -> if (soundAirspaceOrangeWarn.value) 2 else 1
            FlightEventType.LIVETRACK_MESSAGE -> if (soundLivetrackMessage.value) 2 else 1
            FlightEventType.OBSTACLE -> if (soundObstacle.value) 5 else 1
            FlightEventType.MUTE -> 2
            else -> 2
        }
    }

    /** Return if labels should be visible in the map at the current [zoom] level. */
    fun labelsVisible(zoom: Int, isTemporary: Boolean): Boolean =
        labelsAlways.value || (isTemporary && labelsForTemporaryAlways.value) || zoom >= labelsZoom.value

    fun mapValue(value: String?, listKeys: Int, listValues: Int): String {
        val idx = resourcesInstance.getStringArray(listKeys).indexOf(value)
        val entries = resourcesInstance.getStringArray(listValues)
        return if (idx < 0 || idx >= entries.size) "" else entries[idx]
    }

    fun airspaceLevelEnabled(level: AirspaceLevel): Boolean = when(level) {
        AirspaceLevel.ORANGE -> shootEventOrange.value
        AirspaceLevel.RED -> shootEventRed.value
        AirspaceLevel.INSIDE -> shootEventInside.value
        else -> false
    }

    fun keyBindingValue(key: MapKeyAction): Int? {
        return prefsInstance.getInt(key.pref.key, -1).takeIf { it != -1 }
    }

    fun syncApiUrl(): String {
        return if (devSyncApiDev.value) "https://sync.test.flightapp.example/" else "https://sync.flightapp.example/"
    }

    fun absTriangleClosing(): Double = abs(triangleClosing.value.toDouble())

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
        val tc = triangleClosing.value.toDouble()
        return if (tc < 0) -tc else localTriangleValue * tc / 100
    }

    @SuppressLint("MissingPermission")
    fun unmuteIfNeeded(context: Context) {
        if (lastMuteState.value != -1) {
            // A stored state means the mute state was changed by us and has to be reverted.
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    Logger.taggedInfo("mute", "Unmute phone - API >= 23")
                    val n = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    if (n.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                        n.setInterruptionFilter(lastMuteState.value)
                    }
                } else {
                    Logger.taggedInfo("mute", "Unmute phone - API < 23")
                    val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    if (manager.ringerMode == AudioManager.RINGER_MODE_SILENT) {
                        manager.ringerMode = lastMuteState.value
                    }
                }
            } catch (err: Exception) {
                Logger.warningException(err)
            }
            lastMuteState.value = -1
        }
    }

    @OptIn(ExperimentalSerializationApi::class)
    fun loadActiveLookDefault(): GWPageCollection {
        val strLayout = resourcesGetter().openRawResource(R.raw.active_look_default_layout).use {
            Json.decodeFromStream(GWPageCollection.serializer(), it)
        }
        return strLayout
    }

    /** The counterpart to [addListener]. */
    fun removeListener(l: OnSharedPreferenceChangeListener) {
        synchronized(this) {
            listeners.remove(l)
        }
    }

    fun currentThemeColor(): Int =
        if (checkPro(false)) orientationColor.value
            else if (theme.value.contains("Black")) BlackTheme.backgroundColor else WhiteTheme.backgroundColor

    fun configDir(context: Context, subDir: String?): File {
        var result: File
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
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


    fun isTextT(): Boolean = gliderCtgValue() == "T"

    val homeLonLat: LonLat get() = LonLat(
        guessLongitude.value,
        guessLatitude.value
    )


    /** Loads the widget pages from the page setup file, falling back to the default layout. */
    fun loadPagesOrDefault(context: Context, grid: ScreenMetrics): ArrayList<WidgetPage> {
        val filename = if (grid.gridWidth > grid.gridHeight) "landscape.layout" else "portrait.layout"
        val file = File(context.filesDir, filename)
        val fix = TrackService.info
        return if (file.exists()) try {
            val data = ByteArray(file.length().toInt())
            val fis: FileInputStream = context.openFileInput(filename)
            fis.read(data)
            fis.close()
            val layout = parseLayout(context, fix, grid, String(data, Charset.forName("UTF-8")))
            if (layout.isEmpty()) {
                Logger.error("No pages found! Using default layout")
                parseLayout(context, fix, grid, tc_2.c(context, grid))
            } else {
                layout
            }
        } catch (err: Throwable) {
            Logger.errorWithCause("Cannot load page setup!", err)
            loadFailOverLayout(context, fix, grid, tc_2.c(context, grid))
        } else {
            val msg = String.format("Cannot load page setup - file not found: %s", file.absolutePath)
            Logger.warning(msg)
            loadFailOverLayout(context, fix, grid, tc_2.c(context, grid))
        }
    }


    override fun onSharedPreferenceChanged(e: SharedPreferences, name: String) {
        preferenceEntries[name]?.cache = null

        val l = synchronized(this) {
            ArrayList(listeners)
        }
        l.forEach {
            it.onSharedPreferenceChanged(e, name)
        }
    }

    fun string(id: Int): String = resourcesInstance.getString(id)

    fun resourcesGetter(): Resources = resourcesInstance

    fun externalDir(subDir: String?): File = configDir(appContext, subDir)
}
