/*
 * Turns each incoming position sample into the app's live flight state. addLocation screens and
 * adjusts a sample: it drops time jumps, 0/0 points and duplicates, applies the fixed altitude and
 * compass heading, then wind correction and filtering. processFix stores the fix, refreshes
 * airspaces and obstacle warnings and checks for takeoff; while flying it also fills per-altitude
 * statistics, the flight log, the live session and wind and thermal tracking before checking
 * landing and circling. updateFlightState, checkLanding and setRecording share lastTrackTime and
 * lastCheckTime to tell a resumed flight from a new one, while freshness is judged with
 * SystemClock.elapsedRealtime against lastFixTime and compassTime. clearAll, clearLocation and
 * stop reset or shut down the shared buffers, tasks and background downloads.
 */
package org.sollerel.BelraRo.info

import android.app.NotificationManager
import android.content.ContentResolver
import android.hardware.GeomagneticField
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.SystemClock
import org.sollerel.BelraRo.events.DebugFlags
import org.sollerel.BelraRo.events.FlightEventType
import geodesy.Geodesy
import java.time.Instant
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.HeadingSource
import org.sollerel.BelraRo.LocationListener
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.SensorsLocation
import org.sollerel.BelraRo.TracklogWriter
import org.sollerel.BelraRo.activelook.GlassManager
import org.sollerel.BelraRo.airspace.AirspaceRepository
import org.sollerel.BelraRo.airspace.ObstacleAlerts
import org.sollerel.BelraRo.airspace.webservice.AirspaceDownloader
import org.sollerel.BelraRo.airspace.webservice.AirwebStorage
import org.sollerel.BelraRo.airspace.webservice.ObstacleService
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.LandingDetectionMode
import org.sollerel.BelraRo.live.FlarmRegistry
import org.sollerel.BelraRo.live.LiveSender
import org.sollerel.BelraRo.live.LiveStatus
import org.sollerel.BelraRo.navig.TaskManager
import org.sollerel.BelraRo.navig.Waypoint
import org.sollerel.BelraRo.navig.WaypointManager
import org.sollerel.BelraRo.tracklog.TrackBuffer
import org.sollerel.BelraRo.util.CircularArray
import org.sollerel.BelraRo.util.DrawableUtils
import org.sollerel.BelraRo.util.Logger
import org.sollerel.BelraRo.util.NativeLibrary
import org.sollerel.BelraRo.util.UnitFormatter2
import org.sollerel.BelraRo.airspace.xcgson.DateRange

/**
 * One instance holds all position-derived state, and most fields are public so other screens and
 * services read and reset them directly. Several objects are exposed under more than one name, and
 * each pair or trio refers to the same object: statistics/altitudeData, cache/sensors/sensorState
 * and trackHistory/altitudeHistory/distanceHistory.
 */
class FixProcessor {
    companion object {
        @JvmField
        val syncLock: Any = Any()
        /** The geoid separation the GPS reports (FANET heights are above the ellipsoid). */
        @JvmField
        val geoid = Geoid()
    }

    /**
     * The current fix, set by processFix. setGpsState drops it to null for any state but 4, and
     * clearLocation and clearAll also null it, so readers must expect null.
     */
    var lastFix: SensorsLocation? = null
    /**
     * The last fix passed to processFix. Unlike lastFix it survives a state change, so
     * updateCompass can compute the declination from it and addLocation can check time jumps
     * against it.
     */
    @JvmField
    var lastGpsFix: SensorsLocation? = null
    /**
     * When set, processFix writes every in-flight fix to it; setRecording finishes it, and stop
     * finishes it under its own monitor.
     */
    @JvmField
    var flightLog: TracklogWriter? = null
    @JvmField
    var liveSession: LiveSender? = null
    /**
     * The landing mode seen on the last updateLandingMode call; it is null until init calls that
     * method.
     */
    var landingMode: LandingDetectionMode? = null

    // the activity detected by the activity recognition (DetectedActivity type, 4 = unknown) and its confidence
    @JvmField
    val activityType: AtomicInteger = AtomicInteger(4)
    @JvmField
    val activityConfidence: AtomicInteger = AtomicInteger(0)
    val pendingAction: AtomicReference<Any?> = AtomicReference<Any?>()

    /**
     * Fed with each in-flight fix; its getVario result drives the vario graph and the per-band
     * vario statistics.
     */
    val pressureSeries: PressureSource = PressureSource()
    val statistics = VarioData()
    /** The flight statistics under the name the altitude widgets use. */
    @JvmField
    val altitudeData = statistics
    /** The climb rate over time (the vertical speed graph). */
    @JvmField
    val vario = VarioTrace()
    @JvmField
    val glassManager = GlassManager()
    var trackListener: LocationListener? = null

    @JvmField
    val fixFilter: AltitudeInfo = AltitudeInfo()
    @JvmField
    val cache = SensorStates()
    /** The link states under the name the BLE reader uses. */
    @JvmField
    val sensors = cache
    @JvmField
    val sensorState = cache
    @JvmField
    val lastSaved = TimedSource()
    @JvmField
    val windEstimator = WindEstimator()

    /**
     * Receives airspeed values from applyWindCorrection: the sensor airspeed, or in flight the
     * computed one when no sensor value exists.
     */
    @JvmField
    val altitudeBuffer = AveragingWindow(1000, 120)
    /**
     * Gets the GPS speed of every processed fix, in flight or not.
     */
    @JvmField
    val speedBuffer = AveragingWindow(1000, 120)

    @JvmField
    val flightState = AltitudeSolver()

    @JvmField
    val liveStatus = LiveStatus()
    @JvmField
    val liveUpdater = FlarmRegistry(this)

    /**
     * Created with a size of 20 and filled only with fixes that arrive while not flying.
     * processFix uses the third newest entry for the takeoff speed check. Once flying with a
     * flight log, it writes all entries to the log and the live session and then clears the array.
     */
    val recentFixes = CircularArray(
        Array<SensorsLocation>::class.java,
        20
    )

    @JvmField
    val airspaceTracker = AirspaceAlertNotifier()

    @JvmField
    val navigator: WaypointManager
    /**
     * Holds unwrapped headings; checkHeadingCorrection compares the newest heading with their
     * average.
     */
    val headingBuffer = RecentValueBuffer(2000, 15)
    /**
     * Receives the GPS speed through addMax on every fix; checkLanding scans its buffer for the
     * recent highest speed.
     */
    val glideBuffer = RecentValueBuffer(3000, 5)

    @JvmField
    val waypointStore = BatteryState()

    @JvmField
    val climbTracker = ThermalSource()
    @JvmField
    val trackPointLog = TrackPointLog()
    /** The fixes of the last minute, newest first (the obstacle alerts tell circling from them). */
    @JvmField
    val trackHistory = TrackHistory()
    /** The same history under the names the obstacle alerts use (altitude change, distance flown). */
    @JvmField
    val altitudeHistory = trackHistory
    @JvmField
    val distanceHistory = trackHistory
    /** The direction of travel (the map's travel-direction rotation). */
    @JvmField
    val track = TravelDirection()
    /** The newest and previous live records (debug). */
    @JvmField
    val liveData = LiveDataRecords()
    /** The extra data items of an external sensor. */
    @JvmField
    val externalData = ExternalData()
    /** The FLARM registry under the name the live screens use. */
    val live get() = liveUpdater
    @JvmField
    val trackLogger = TrackBuffer()

    /**
     * Offset from elapsedRealtime to GPS time. Long.MAX_VALUE marks it as unknown and makes
     * getGpsTime return 0.
     */
    var gpsTimeOffset = java.lang.Long.MAX_VALUE

    /**
     * Altitude that addLocation substitutes into fixes while overrideAltitude is on and
     * baroUpdateTime is less than 5 s old.
     */
    var fixedAltitude = 0.0
    var baroUpdateTime: Long = 0

    /**
     * The corrected heading from updateCompass, with compassTime as the elapsedRealtime it was
     * set. addLocation and getHeading ignore a value older than 2 s, and compassTime 0 marks no
     * heading.
     */
    var compassHeading = 0.0
    var compassTime: Long = 0
    /**
     * Magnetic declination in degrees, computed once from the last GPS fix. It is kept until
     * updateCompass gets a null heading or clearAll runs.
     */
    var compassOffset: Double? = null
    var compassBias = 0.0

    /**
     * Signal state; 4 means fixes are current (see setGpsState), and currentFix downgrades it to 3
     * when the last fix is over 5 s old.
     */
    @JvmField
    var gpsState = 1

    /**
     * The elapsedRealtime of the last processed fix, or -1 when there is none; currentFix and
     * addLocation measure age from it.
     */
    @JvmField
    var lastFixTime: Long = -1

    /**
     * Fix time at which a new flight started; averageClimb counts from it, and -1 disables it.
     */
    @JvmField
    var waypointTime: Long = 0

    /**
     * GPS time when recording last stopped, or -1 when it is not stopped. A takeoff within 65 s of
     * it resumes the old flight instead of starting a new one.
     */
    @JvmField
    var lastTrackTime: Long = 0

    /**
     * Fix time of the last takeoff check; checkLanding waits until a fix is more than 30 s later.
     */
    var lastCheckTime: Long = 0

    /**
     * Computed altitude at the start of the current circling; NaN after a reset.
     */
    var pressureAltitude = 0.0

    /** The current fix, null before the first one. */
    fun getLocation(): SensorsLocation? = lastFix

    /** The last barometric pressure (Pa), null without a pressure sensor. */
    fun getPressurePa(): Double? = fixFilter.lastBaroAltitude

    /**
     * Extrapolates GPS time from the monotonic clock, since processFix stores the fix time minus
     * elapsedRealtime. A fix stamped 1,000,000 at elapsed 200 gives an offset of 999,800, and at
     * elapsed 1,200 the result is 1,001,000. Before any fix the result is 0.
     */
    fun getGpsTime(): Long {
        return if (this.gpsTimeOffset == java.lang.Long.MAX_VALUE) {
            0
        } else {
            SystemClock.elapsedRealtime() + this.gpsTimeOffset
        }
    }

    /**
     * Resets position and flight state for a fresh start. This covers the filters, buffers, wind,
     * statistics, thermal tracker, flight flags, takeoff waypoint, tasks and the heading and glide
     * buffers. It then reopens the airspace storage and restarts both downloads. Unlike
     * clearLocation, it leaves trackPointLog and gpsTimeOffset untouched.
     */
    fun clearAll() {
        val filter = this.fixFilter
        filter.resetBaro()
        filter.clearData()
        this.altitudeBuffer.reset()
        this.recentFixes.clear()
        this.speedBuffer.reset()
        this.windEstimator.reset()
        this.pressureSeries.reset()
        this.statistics.reset()
        this.climbTracker.fixes.clear()
        this.climbTracker.thermals.clear()
        this.climbTracker.climb = 0.0
        this.climbTracker.gain = 0.0
        DebugFlags.reset()
        this.navigator.takeoff = null
        for (task in TaskManager.tasks) {
            task.reset()
        }

        // The heading and glide buffers are reset field by field; a lastValue of NaN makes
        // checkHeadingCorrection reseed from the raw heading.
        this.headingBuffer.lastTime = -1L
        this.headingBuffer.writeIndex = 0
        this.headingBuffer.lastValue = Double.NaN
        this.glideBuffer.lastTime = -1L
        this.glideBuffer.writeIndex = 0
        this.glideBuffer.lastValue = Double.NaN
        val log = this.trackLogger
        // The result is reset under the track buffer's monitor, as clearLocation also does.
        synchronized(log) {
            log.worker.resetResult()
        }

        // A value of -1 in these times means none: waypointTime disables averageClimb, and
        // lastTrackTime makes the next takeoff a new flight.
        this.lastCheckTime = -1
        this.waypointTime = -1
        this.lastTrackTime = -1
        this.pressureAltitude = Double.NaN
        this.lastGpsFix = null
        this.lastFix = null
        this.lastFixTime = -1
        // With baroUpdateTime at 0, the 5 s check in addLocation fails, so the altitude override
        // stays off until the next barometric update.
        this.baroUpdateTime = 0
        this.compassTime = 0
        this.compassOffset = null
        this.glassManager.setTimestamp(0L)

        // A fresh storage object is opened before the downloads restart; stop closes it.
        AirspaceDownloader._db = AirwebStorage(AppConfig.getContext())
        // The new download waits for the previous one
        val previousJob = AirspaceDownloader.job
        AirspaceDownloader.job = AirspaceDownloader.launch(Dispatchers.IO) {
            AirspaceDownloader.download(previousJob)
        }
        val previousObstacleJob = ObstacleService.job
        ObstacleService.job = ObstacleService.launch(Dispatchers.IO) {
            ObstacleService.download(previousObstacleJob)
        }
    }

    /**
     * Acts only when the heading source is the sensor. A non-null reading is corrected by
     * compassBias and the declination: for example, 355 + 0 + 10 = 365, which the modulo reduces
     * to 5. A null reading clears the heading, time and declination, so the next reading
     * recomputes the declination.
     */
    fun updateCompass(heading: Double?) {
        if (AppConfig.headingSource.get() == HeadingSource.SENSOR) {
            if (heading != null) {
                // The declination is computed from the last GPS fix only once. Without a fix yet,
                // the offset stays null and 0 is used until a fix arrives.
                if (compassOffset == null) {
                    val gpsFix = lastGpsFix
                    if (gpsFix != null) {
                        val coord = gpsFix.coord
                        // GeomagneticField takes latitude, longitude, altitude in meters and a
                        // time in epoch milliseconds; its declination is in degrees.
                        compassOffset = GeomagneticField(
                            coord.lat.toFloat(),
                            coord.lon.toFloat(),
                            gpsFix.altitude.toFloat(),
                            System.currentTimeMillis()
                        ).declination.toDouble()
                    }
                }

                val offset = compassOffset
                compassHeading = (heading + compassBias + (offset ?: 0.0)) % 360.0
                compassTime = SystemClock.elapsedRealtime()
            } else {
                compassTime = 0
                compassHeading = 0.0
                compassOffset = null
            }
        }
    }

    /**
     * Returns lastFix only while it is at most 5 s old by elapsedRealtime. A stale fix in state 4
     * is logged and the state is dropped to 3, which through setGpsState also nulls lastFix, so
     * later calls skip the log.
     */
    val currentFix: SensorsLocation?
        get() {
            var fix: SensorsLocation? = null
            if (this.lastFixTime + 5000 >= SystemClock.elapsedRealtime()) {
                fix = this.lastFix
            } else if (this.gpsState == 4) {
                Logger.logInfo(
                    String.format(
                        "Location is obsolete, set NO SIGNAL: %d", *arrayOf<Any>(
                            java.lang.Long.valueOf(
                                SystemClock.elapsedRealtime() - this.lastFixTime
                            )
                        )
                    )
                )
                setGpsState(3)
            }
            return fix
        }

    /**
     * Any state but 4 discards lastFix, and the filter's hasSignal follows whether the state is 4.
     */
    @Synchronized
    fun setGpsState(gpsState: Int) {
        this.gpsState = gpsState
        if (gpsState != 4) {
            lastFix = null
        }

        fixFilter.hasSignal = gpsState == 4
    }

    fun getAirspaces(maxDistance: Int, maxAbove: Int, maxAboveMargin: Int): AirspaceResult =
        filterAirspaces(maxDistance, maxAbove, maxAboveMargin)

    /**
     * Builds a result from the latest classified airspaces. Nearby spaces must lie within
     * maxDistance. Both nearby and others drop spaces whose lower limit is above maxAbove and more
     * than maxAboveMargin above their currentHeight. With maxAbove 3000 and margin 500, a floor of
     * 3500 at height 2800 (700 above) is dropped, while at height 3100 (400 above) it is kept.
     * Surrounding, warnings and inside pass through unfiltered.
     */
    fun filterAirspaces(maxDistance: Int, maxAbove: Int, maxAboveMargin: Int): AirspaceResult {
        val items = this.airspaceTracker.airspaceState
        val nearby = items.nearby.filterTo(ArrayList()) {
            it.distance <= maxDistance &&
                !(it.lowerLimit > maxAbove && it.lowerLimit - it.currentHeight > maxAboveMargin)
        }
        val others = items.others.filterTo(ArrayList()) {
            !(it.lowerLimit > maxAbove && it.lowerLimit - it.currentHeight > maxAboveMargin)
        }
        return AirspaceResult(
            items.surrounding,
            others,
            nearby,
            items.warnings,
            items.inside
        )
    }

    /**
     * Takes a fix already screened and filtered by addLocation and runs the steps in a fixed
     * order. Bookkeeping and time offsets come first, then airspaces and obstacles, then the
     * takeoff check. Only while flying do the statistics, logging, wind, thermal, landing and
     * circling updates run; on the ground the fix is only queued in recentFixes.
     */
    fun processFix(source: SensorsLocation) {
        // lastFix is null only before the first fix or after a reset or a state drop, so this
        // block also runs again on the first real fix after signal loss.
        if (lastFix == null && source.isReal) {
            // On the first real fix remember the offset between GPS time and system time.
            AppConfig.systemTimeOffset.set(source.time - System.currentTimeMillis())
            AppConfig.setGpsFixed(true)
            DebugFlags.fire(FlightEventType.GPS_OK, false)
        }

        trackListener?.onGpsData(source)

        if (AppConfig.debugSensors.get()) {
            val sensorSpeed = source.speedGps
            val computedSpeed = source.speedComputed

            val gpsBearing = source.bearingGps
            val computedBearing = source.bearingComputed

            Logger.logDebugTagged(
                "SpeedBearing",
                "sensor: $sensorSpeed, $gpsBearing computed: $computedSpeed, $computedBearing diff: ${sensorSpeed - computedSpeed}, ${gpsBearing - computedBearing}"
            )
        }

        speedBuffer.add(source.time, source.speedGps)

        // The position is saved to settings for real fixes at most once every 120 s by
        // elapsedRealtime, while holding lastSaved's monitor.
        synchronized(this.lastSaved) {
            val now = SystemClock.elapsedRealtime()
            val coord = source.coord
            lastSaved.source = coord
            if (source.isReal && now >= this.lastSaved.lastTime + 120000) {
                AppConfig.lastLon.set(coord.lon.toFloat())
                AppConfig.lastLat.set(coord.lat.toFloat())
                lastSaved.lastTime = now
            }
        }
        lastFix = source
        lastGpsFix = source
        lastFixTime = SystemClock.elapsedRealtime()

        // Stored on every fix so getGpsTime follows the latest GPS clock.
        gpsTimeOffset = (source.time - SystemClock.elapsedRealtime())
        // setGpsState(4) keeps lastFix, which was just set.
        if (gpsState != 4) {
            setGpsState(4)
        }

        glideBuffer.addMax(source.time, source.speedGps)

        val airspaceData = this.airspaceTracker
        // Airspaces are classified for a window from the fix time to 900 s later, and only those
        // valid at the fix time reach airspaceState.
        val l = AppConfig.airspaceSearchDistance.get().toDouble()
        val instant = Instant.ofEpochMilli(source.time)
        // 15 minutes ahead
        val timeWindow = DateRange(instant, instant.plusSeconds(900))
        // An airspace failure is logged and skipped, so the rest of the fix processing still runs.
        try {
            val airspaceHandler =
                AirspaceClassifier.nearby(
                    AirspaceRepository.getInstance().searchNear(l, source),
                    l,
                    source,
                    timeWindow
                )

            airspaceData.airspaceState = AirspaceClassifier.classify(airspaceHandler.filterTo(ArrayList()) {
                it.airspace.isValidAt(instant)
            })

            if (DebugFlags.isFlying) {
                airspaceData.checkAirspaces()
                airspaceData.notifyCrossingSoon(airspaceHandler, instant, timeWindow)
            }
        } catch (e: Exception) {
            Logger.logVerboseWithException("En error occurred while computing airspaces", e)
        }

        trackHistory.add(source)
        track.direction = source.bearingGps
        ObstacleAlerts.updateWarnings(source, this)
        // Takeoff check: the speed must exceed takeoffSpeed both as the lower of the GPS and
        // computed speeds and as the average over the span from the third newest ground fix. A
        // point 60 m away and 4,000 ms earlier gives 60 / 4.0 = 15.0, and q is the lower of that
        // value and the fix speed.
        lastFix?.let {
            val normalSpeed = min(it.speedGps, it.speedComputed)
            val fixes = this.recentFixes
            val count = fixes.size
            // recentFixes fills only on the ground, so the check needs three queued fixes first;
            // updateFlightState returns 2 at once if already flying.
            if (count >= 3) {
                val fp = fixes[count - 3] as SensorsLocation
                val gndSpeed = Geodesy.haversineDistanceBetween(fp.coord, lastFix!!.coord)
                val q = min(normalSpeed, gndSpeed / ((lastFix!!.time - fp.time) / 1000.0))
                if (q > AppConfig.takeoffSpeed.get()) {
                    updateFlightState()
                }
            }
        }

        // isFlying is read after the takeoff check, so the fix that triggers takeoff is already
        // processed as an in-flight fix.
        val isFlying = DebugFlags.isFlying
        val waypointLog = TaskManager.update(source, isFlying)
        if (isFlying) {
            pressureSeries.add(source)

            val stats = statistics
            var altitude = source.altitude
            // Keeps the highest finite altitude: NaN and infinite values are skipped, and a stored
            // maximum that is not below the new altitude is kept.
            if (!altitude.isInfinite() && !altitude.isNaN()) {
                val maxAltitude = stats.maxAltitude
                if (maxAltitude != null && !(maxAltitude < altitude)) {
                    altitude = maxAltitude
                }
                stats.maxAltitude = altitude
            }

            // altitude band of 100 m
            val band = (source.getComputedAltitude() / 100.0).roundToLong()
            // roundToLong rounds to the nearest whole number, so 1,249 m gives band 12 and 1,250 m
            // gives band 13; the band keys all the per-altitude maps below.
            stats.altitudeBands.put(band, Unit)

            val time = source.time
            val v = pressureSeries.getVario(time)
            if (v != null) {
                // вариометр по датчику давления
                vario.history.add(time, v.toDouble())
                stats.varioByAltitude.put(band, v.toDouble())
                stats.speedByAltitude.put(band, source.speedGps)
            }

            // Vertical speed over a 20,000 ms window from the filter; only positive values update
            // the wind and climb maps for the band.
            val now = fixFilter.verticalSpeedOrZero(20000)
            var correction = 0.0

            if (now > 0.0) {
                val wind = windEstimator.getWind()
                if (wind.speed > 0.0) {
                    stats.windByAltitude.put(band, wind)
                }

                // For each band the best climb and its time are kept; a stored climb younger than
                // 2,400,000 ms has to be beaten to be replaced.
                val times = stats.climbTimeByAltitude
                val climbs = stats.climbByAltitude
                if (times.containsKey(band)) {
                    val oldClimb = climbs.get(band)
                    val oldTime = times.get(band)
                    if (oldTime != null && oldClimb != null) {
                        if (time - oldTime < 2400000L) {
                            correction = oldClimb
                        } else {
                            // older climbs fade out
                            val limit = 2400000L
                            val age = time - limit - oldTime
                            val faded = (1.0 - age / limit) * oldClimb
                            correction = 0.0
                            if (!(faded < 0.0)) {
                                correction = faded
                            }
                        }
                    }

                    // A new climb replaces the stored one only when it is higher than correction.
                    if (now > correction) {
                        times.put(band, time)
                        climbs.put(band, now)
                    }
                } else {
                    times.put(band, time)
                    climbs.put(band, now)
                }
            }

            // Queued ground fixes are written first so the log stays in time order, then cleared
            // so they are not written twice.
            flightLog?.let {
                val fixes = this.recentFixes
                if (fixes.size > 0) {
                    for (i in 0 until fixes.size) {
                        val recentLocation = fixes[i] as SensorsLocation
                        it.add(recentLocation, waypointLog)
                        liveSession?.send(recentLocation)
                    }
                    this.recentFixes.clear()
                }

                it.add(source, waypointLog)
            }
            trackPointLog.add(source.time, source)

            // Landing points are added at most every 10 s of fix time. With detection off none are
            // added, and updateLandingMode rebuilds them from trackPointLog when detection is
            // turned on.
            if (AppConfig.landingDetection.get() != LandingDetectionMode.LANDING_NODETECTION) {
                val log = trackLogger
                if (source.time >= log.lastTime + 10000) {
                    log.addPoint(source.coord)
                    log.lastTime = source.time
                }
            }

            liveSession?.send(source)

            // Otherwise each fix is fed to the estimator, and its wind is passed on whenever
            // addSample reports it valid.
            if (AppConfig.windFromSensor.get() && AppConfig.headingSource.get() == HeadingSource.SENSOR) {
                // With sensor wind, only use the estimate while it is working
                if (windEstimator.consumeChanged()) {
                    climbTracker.updateWind(source, windEstimator.getWind())
                }
            } else {
                val windValid = windEstimator.addSample(source)
                if (windValid) {
                    climbTracker.updateWind(source, windEstimator.getWind())
                }
            }

            // Thermal tracking uses a shorter 5,000 ms vertical speed window.
            climbTracker.update(source, fixFilter.verticalSpeedOrZero(5000))

            checkLanding()
            checkHeadingCorrection()
        } else {
            recentFixes.add(source)
        }
    }

    /**
     * In flight, adds the wind vector to the fix's computed ground vector and returns a copy
     * carrying the resulting direction and speed; the factor converts between degrees and radians.
     * A wind of 5 at 0° with a track of 90° at 10 gives x 5, y 10, an angle of 63.4° and a speed
     * of about 11.18. In both branches an available airspeed goes into altitudeBuffer, and on the
     * ground the fix is returned unchanged.
     */
    fun applyWindCorrection(loc: SensorsLocation): SensorsLocation {
        if (DebugFlags.isFlying) {
            val wind = windEstimator.getWind()
            val windAngle = wind.direction * 0.017453292519943295
            val bearing = loc.bearingComputed * 0.017453292519943295
            val windY = sin(windAngle) * wind.speed + sin(bearing) * loc.speedComputed
            val windX = cos(windAngle) * wind.speed + cos(bearing) * loc.speedComputed
            val angle = atan2(windY, windX) / 0.017453292519943295

            // atan2 returns values from -180 to 180, so negative angles are shifted into the range
            // 0 to 360.
            return SensorsLocation.copy(loc, 0, null, null, null,
                if (angle < 0.0) { angle + 360.0 } else { angle },
                sqrt(windX * windX + windY * windY), 0x1FFF
            ).also {
                val altitude = it.airspeedSensor ?: it.airspeedComputed
                altitudeBuffer.add(it.time, altitude)
            }
        } else {
            loc.airspeedSensor?.also {
                altitudeBuffer.add(loc.time, it)
            }
        }
        return loc
    }

    /**
     * Tracks circling from heading change: the new heading is unwrapped next to the last one,
     * stored, and compared with the buffer's average. A turn of at least 90° from the average,
     * while the 30 s vertical speed is at least -0.5, starts circling. A heading within 30° of the
     * average, while the 30 s vertical speed is at most -0.5, ends it.
     */
    fun checkHeadingCorrection() {
        if (this.lastFix == null) {
            return
        }

        val buffer = this.headingBuffer
        val currentHeading = synchronized(buffer) { buffer.lastValue }
        // After a reset lastValue is NaN, so the buffer is only seeded with the raw heading and no
        // event fires.
        if (currentHeading.isNaN()) {
            if (!this.lastFix!!.getHeading().isNaN()) {
                val fix = this.lastFix!!
                this.headingBuffer.add(fix.time, fix.getHeading())
            }
        } else {
            // unwrap the heading so that it stays continuous with the previous values
            val turns =
                (floor((currentHeading - this.lastFix!!.getHeading() + 180.0) / 360.0).toFloat() * 360.0f).toDouble()
            // turns is a whole number of 360° steps. A last value of 350 and a new heading of 10
            // give floor(520 / 360) = 1, so 370 is stored and the jump counts as 20°, not 340°.
            val v = this.lastFix!!.getHeading() + turns
            this.headingBuffer.add(this.lastFix!!.time, v)
            var delta = v - this.headingBuffer.average()
            if (delta < 0.0) {
                delta = -delta
            }
            if (DebugFlags.isCircling) {
                if (delta <= 30.0 && this.fixFilter.verticalSpeedOrZero(30000).toFloat() <= -0.5f) {
                    DebugFlags.fire(FlightEventType.CIRCLING_END, false)
                }
            } else if (delta >= 90.0 && this.fixFilter.verticalSpeedOrZero(30000).toFloat() >= -0.5f) {
                // The altitude at the start of circling is kept in pressureAltitude.
                this.pressureAltitude = this.lastFix!!.getComputedAltitude()
                DebugFlags.fire(FlightEventType.CIRCLING_START, false)
            }
        }
    }

    /**
     * Divides the track worker's totalDistance by the seconds from waypointTime to its lastUpdate,
     * so 3,000 over 600,000 ms gives 5.0. The result is NaN when waypointTime is negative, when it
     * is not before lastUpdate, or when the distance is NaN.
     */
    val averageClimb: Double
        get() {
            val result = trackLogger.worker.result
            val wpTime = this.waypointTime
            val endTime = result.lastUpdate
            val distance = result.totalDistance
            if (0L <= wpTime && wpTime < endTime && !distance.isNaN()) {
                return (distance * 1000.0f / (endTime - wpTime)).toDouble()
            }
            return Double.NaN
        }

    /**
     * Reacts only to a change away from LANDING_NODETECTION. While detection was off, processFix
     * added no landing points, so the buffer is rebuilt from every 15th point of trackPointLog
     * (indices 0, 15, 30 and so on). The first call, from init, has landingMode null and only
     * records the mode.
     */
    fun updateLandingMode() {
        if (this.landingMode != AppConfig.landingDetection.get() &&
            this.landingMode == LandingDetectionMode.LANDING_NODETECTION
        ) {
            val log = this.trackLogger
            log.reset()
            val points = Collections.unmodifiableList(trackPointLog.points)
            for (i in points.indices step 15) {
                log.addPoint(points[i].toLonLat())
            }
        }
        this.landingMode = AppConfig.landingDetection.get()
    }

    /** Forgets the current position (a new source starts); keepFlight keeps the flight's track. */
    fun reset(keepFlight: Boolean) = clearLocation(keepFlight)

    /** Forgets the pressure altitude when it came from the given source (a device that went away). */
    fun clearSource(source: Int) {
        if (fixFilter.source == source) fixFilter.resetBaro()
    }

    fun getLastGpsFix(): SensorsLocation? = lastGpsFix
    fun getFixFilter(): AltitudeInfo = fixFilter
    fun getTrackLogger(): TrackBuffer = trackLogger

    /**
     * Forgets the position and GPS time offset and resets the filter, circling altitude, thermal
     * tracker, heading buffer and track worker result. With keepFlight true, the recorded points,
     * glide buffer, tasks, pressure series and statistics are kept so a flight can continue after
     * a source change.
     */
    fun clearLocation(keepFlight: Boolean) {
        this.lastFix = null
        this.lastGpsFix = null
        this.lastFixTime = -1
        this.gpsTimeOffset = java.lang.Long.MAX_VALUE
        this.fixFilter.clearData()
        if (!keepFlight) {
            this.trackPointLog.clear()
            this.glideBuffer.lastTime = -1L
            this.glideBuffer.writeIndex = 0
            this.glideBuffer.lastValue = Double.NaN
            for (task in TaskManager.tasks) {
                task.reset()
            }
            this.pressureSeries.reset()
            this.statistics.reset()
        }
        this.pressureAltitude = Double.NaN
        this.climbTracker.fixes.clear()
        this.climbTracker.thermals.clear()
        this.climbTracker.climb = 0.0
        this.climbTracker.gain = 0.0
        this.headingBuffer.lastTime = -1L
        this.headingBuffer.writeIndex = 0
        this.headingBuffer.lastValue = Double.NaN
        val log = this.trackLogger
        synchronized(log) {
            log.worker.resetResult()
        }
    }

    /**
     * The live session and flight log accessors share the instance lock with addLocation, so a
     * swap waits until a sample passing through addLocation is finished.
     */
    @Synchronized
    fun setLiveSession(session: LiveSender?) {
        this.liveSession = session
    }

    @Synchronized
    fun getLiveSession(): LiveSender? {
        return this.liveSession
    }

    @Synchronized
    fun setFlightLog(log: TracklogWriter?) {
        // currentFix is read before the swap and may drop the state to 3 when the fix is stale. A
        // new log gets the takeoff waypoint only when flying with a fresh fix.
        val previousFix = this.currentFix
        this.flightLog = log
        if (log != null && previousFix != null && DebugFlags.isFlying) {
            log.setTakeoff(this.navigator.takeoff)
        }
    }

    @Synchronized
    fun getLastFixTime(): Long {
        return this.lastFixTime
    }

    /**
     * Entry point for raw samples, synchronized on the instance so samples are handled one at a
     * time. A real sample following a real fix is dropped if its time differs by over 30 min from
     * the fix time extrapolated by elapsedRealtime, if it lies at 0,0, or if it repeats the last
     * fix time. For example, a fix time of 1,000,000 seen 10,000 ms ago expects 1,010,000.
     */
    @Synchronized
    fun addLocation(location: SensorsLocation) {
        val lastGps = this.lastGpsFix
        if (lastGps != null && lastGps.isReal && location.isReal) {
            val expected = SystemClock.elapsedRealtime() - lastFixTime + lastGps.time
            if (abs(location.time - expected) > 30 * 60 * 1000L) {
                Logger.logErrorTagged(
                    "addGpsLocation",
                    String.format(
                        "Discarding point, time offset too different, got: %d, expected: %d",
                        location.time, expected
                    )
                )
                return
            }

            if (location.coord.lat == 0.0 && location.coord.lon == 0.0) {
                Logger.logErrorTagged("addGpsLocation", "Discarding invalid 0, 0 point.")
                return
            }

            if (lastGps.time == location.time) {
                return
            }
        }

        // With overrideAltitude on and a barometric update within the last 5 s, the fix is rebuilt
        // with fixedAltitude as its altitude.
        var ovrd =
            if (AppConfig.overrideAltitude.get() && baroUpdateTime + 5000 > SystemClock.elapsedRealtime()) {
                SensorsLocation(location.isReal, location.isValid, location.timestamp, location.coord, fixedAltitude, location.speedGps, location.bearingGps, location.headingCompass, location.airspeedSensor, null, location.timeOverride, location.speedComputed, location.bearingComputed, location.headingComputed, location.airspeedComputed)
            } else {
                location
            }

        // A compass heading younger than 2 s replaces the fix heading through copy.
        if (AppConfig.useCompass.get() && compassTime + 2 * 1000 > SystemClock.elapsedRealtime()) {
            if (AppConfig.debugSensors.get()) {
                Logger.logDebugTagged(
                    "compass",
                    String.format("Compass: %f correction (%f)", compassHeading, compassOffset)
                )
            }
            ovrd = SensorsLocation.copy(ovrd, 0, compassHeading, null, null, 0.0, 0.0, 0x7F7F)
        }

        // Wind correction is applied before the filter, and only a valid filter result reaches
        // processFix.
        val filtered = this.fixFilter.processSample(this.applyWindCorrection(ovrd))

        if (filtered.isValid) {
            if (AppConfig.debugLocation.get() || AppConfig.debugSensors.get()) {
                Logger.logDebugTagged("Info", String.format("adding loc: %s", filtered))
            }
            processFix(filtered)
        } else {
            // Invalid samples still reach an open flight log in flight, marked false, when they
            // are real and carry a GPS altitude.
            val log = this.flightLog
            if ((log != null && DebugFlags.isFlying) && (filtered.altGps != null && filtered.isReal)) {
                log.add(filtered, false)
            }
        }
    }

    /**
     * Finishes the current log and publishes its path to the live session. Starting sets
     * lastTrackTime to -1 so the next takeoff is a new flight; stopping stores the last fix time
     * so a takeoff within 65 s resumes the flight. Listeners then get the RECORDING event and the
     * app state is refreshed.
     */
    @Synchronized
    fun setRecording(recording: Boolean) {
        val log = flightLog
        if (log != null) {
            val path = log.finish()
            DebugFlags.lastTrackPath = path
            this.liveSession?.setTrackPath(path)
        } else {
            DebugFlags.lastTrackPath = null
        }
        if (recording) {
            this.lastTrackTime = -1
            liveSession?.setLanded(true, null)
        } else {
            this.lastTrackTime = lastFix!!.time
            this.liveSession?.pause()
        }

        DebugFlags.fire(FlightEventType.RECORDING, recording)
        AppConfig.updateState(AppConfig.getContext())
    }

    /**
     * Prefers a compass heading under 2 s old, then the heading of a fresh fix from currentFix
     * (which may drop a stale state), and otherwise returns 0.
     */
    fun getHeading(): Double {
        if (compassTime + 2000 > SystemClock.elapsedRealtime()) {
            return compassHeading
        }
        val fix = currentFix
        if (fix != null) {
            return fix.getHeading()
        }
        return 0.0
    }

    /** Declares the takeoff now (testing): 0 = no fix yet, 1 = taken off, 2 = already flying. */
    fun manualTakeoff(): Int = updateFlightState()

    /**
     * Returns 0 without a fix, 2 when already flying, and 1 after declaring a takeoff. Within 65 s
     * of a stopped recording it resumes the existing log and live session; otherwise it starts a
     * new flight, naming the takeoff waypoint and clearing the recorded points. Both paths fire
     * TAKEOFF and reset the wind estimator, and real flights may also disable sync and mute the
     * phone.
     */
    fun updateFlightState(): Int {
        DebugFlags.checkState()

        val fix = this.lastFix ?: return 0

        if (DebugFlags.isFlying) {
            return 2
        }

        // Recorded so that checkLanding waits 30 s after a takeoff check.
        lastCheckTime = fix.time
        val previousTrackTime = this.lastTrackTime
        if (previousTrackTime >= 0 && fix.time - previousTrackTime < 65000) {
            // the flight continues shortly after it was stopped
            val log = this.flightLog
            if (log != null) {
                synchronized(log) {
                    // Runs under the log's monitor: a log with no output gets its own takeoff
                    // again, otherwise its state is set to 2.
                    if (log.output == null) {
                        log.setTakeoff(log.takeoff)
                    } else {
                        log.state = 2
                    }
                }
            }
            this.liveSession?.stopIdleTimer()
        } else {
            this.liveSession?.restartIfActive()
            this.waypointTime = fix.time
            val coord = fix.coord
            val altitude = fix.altitude
            // Naming rule: if the nearest waypoint found within 5000 m lies within 1000 m, its
            // name is used; otherwise a second 1000 m search is tried. Failing both, the generic
            // takeoff name is used, with a description made of the formatted distance prefix and
            // the nearest name, and the flag set to true.
            val nearest = DrawableUtils.findNearestWaypoint(coord, 5000.0, 2)
            val takeoffLabel: Triple<String, String?, Boolean>
            if (nearest == null) {
                takeoffLabel = Triple(AppConfig.getString(R.string.navTakeoffWaypointName), null, true)
            } else {
                val distance = Geodesy.haversineDistanceBetween(coord, nearest.coord)
                val nearestName = nearest.name
                if (distance <= 1000.0) {
                    takeoffLabel = Triple(nearestName, null, false)
                } else {
                    val close = DrawableUtils.findNearestWaypoint(coord, 1000.0, 1)
                    if (close != null) {
                        takeoffLabel = Triple(close.name, null, false)
                    } else {
                        val description = String.format(
                            "%s %s",
                            String.format(
                                AppConfig.getString(R.string.navTakeoffPrefixDistanceFormat),
                                UnitFormatter2.distance.format(distance)
                            ),
                            nearestName
                        )

                        takeoffLabel = Triple(
                            AppConfig.getString(R.string.navTakeoffWaypointName),
                            description,
                            true
                        )
                    }
                }
            }
            val (name, description, takeoff) = takeoffLabel
            this.navigator.takeoff = Waypoint(
                coord,
                name,
                4,
                description ?: "",
                null, altitude, 0, 0,
                takeoff // unknown place: no named place near the takeoff
            )
            this.flightLog?.setTakeoff(navigator.takeoff)
            this.trackPointLog.clear()
            trackLogger.reset()
        }

        DebugFlags.fire(FlightEventType.TAKEOFF, false)
        windEstimator.reset()

        val isReal = fix.isReal
        DebugFlags.isRealFlight = isReal
        if (isReal) {
            // Master sync is turned off only if it was on, and masterSyncWasEnabled records this
            // so it is not done twice.
            if (AppConfig.disableSyncInFlight.get()) {
                val syncDisabled = AppConfig.masterSyncWasEnabled
                if (!syncDisabled.get() && ContentResolver.getMasterSyncAutomatically()) {
                    ContentResolver.setMasterSyncAutomatically(false)
                    syncDisabled.set(true)
                }
            }
            if (AppConfig.muteInFlight.get()) {
                val savedMode = AppConfig.lastMuteState
                // A value of -1 means no mode is saved yet, so the phone's mode is saved once and
                // is not replaced by an already muted mode.
                if (savedMode.get() == -1) {
                    val context: Context = AppConfig.getContext()
                    try {
                        // API 23 and up switch the interruption filter to alarms only, while older
                        // versions set ringer mode 0, the silent mode. Failures are logged and the
                        // method still returns 1.
                        if (Build.VERSION.SDK_INT >= 23) {
                            Logger.logInfoTagged("mute", "Mute phone - API >= 23")
                            val manager = context.getSystemService("notification") as NotificationManager
                            savedMode.set(manager.currentInterruptionFilter)
                            manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS)
                        } else {
                            Logger.logInfoTagged("mute", "Mute phone - API < 23")
                            val manager = context.getSystemService("audio") as AudioManager
                            savedMode.set(manager.ringerMode)
                            manager.ringerMode = 0
                        }
                    } catch (e: Exception) {
                        Logger.logErrorException(e)
                    }
                }
            }
        }
        return 1
    }

    /**
     * Detects landing from a low GPS speed near the ground. The threshold is groundLevelEstimate ×
     * windFactor × a fixed factor. Height above ground over 100 gives 0.5, below 0 gives 1, and
     * otherwise 1 − h/200. A wind-to-trim-speed ratio below 0.5 gives 1, above 1 gives 0.5, and
     * otherwise 1.5 − ratio. At 40 m with a ratio of 0.4, the threshold is 0.8 × 1.0 × 1.111… ≈
     * 0.889.
     */
    fun checkLanding() {
        if (AppConfig.landingDetection.get() != LandingDetectionMode.LANDING_NODETECTION) {
            if (DebugFlags.isLanded()) return
            if (lastFix == null) return

            val now = windEstimator.getWind()
            val nominalGround = NativeLibrary.getElevation(lastFix!!.coord)
            // Unknown terrain elevation counts as 1000 m above ground, which selects the 0.5
            // branch.
            val heightAboveGround = if (nominalGround.isNaN()) 1000.0 else lastFix!!.altitude - nominalGround
            val groundLevelEstimate = if (heightAboveGround > 100.0) 0.5
            else if (heightAboveGround < 0.0) 1.0
            else 1.0 - heightAboveGround / 200.0

            val stillAirSpeed =
                if (now.speed.isNaN() || AppConfig.getTrimSpeed() <= 0.0f) 0.0
                else now.speed / AppConfig.getTrimSpeed()

            val windFactor = if (stillAirSpeed < 0.5) 1.0
            else if (stillAirSpeed > 1.0) 0.5
            else 1.5 - stillAirSpeed

            val threshold = groundLevelEstimate * windFactor * 1.1111111405455043
            // A landing also needs a fix more than 30 s after the last takeoff check.
            if (lastFix!!.speedGps < threshold &&
                lastFix!!.time > lastCheckTime + 30 * 1000) {
                // getting slow quite near the ground
                var maxAirSpeed = Double.NaN

                // get the recent max speed
                synchronized(glideBuffer) {
                    // Finds the highest non-NaN value in the glide buffer; it starts from slot 0
                    // even when that slot is NaN and replaces a NaN maximum with the first number
                    // found.
                    val arr = glideBuffer.buffer
                    maxAirSpeed = arr[0]
                    for (i in 1 until arr.size) {
                        if (!arr[i].isNaN() && (maxAirSpeed.isNaN() || maxAirSpeed < arr[i])) {
                            maxAirSpeed = arr[i]
                        }
                    }
                }
                // The recent maximum must also be below the threshold; a buffer that is all NaN
                // does nothing.
                if (!maxAirSpeed.isNaN() && maxAirSpeed < threshold) {

                    // previous speed was slow as well -> landing
                    if (AppConfig.landingDetection.get() == LandingDetectionMode.LANDING_MANUAL && lastFix!!.isReal) {
                        if (!DebugFlags.isLanded()) {
                            DebugFlags.fire(FlightEventType.LANDING_CONFIRMATION, false)
                        }
                    } else {
                        setRecording(false)
                    }
                }
            }
        }
    }

    /**
     * Shuts everything down. It clears points and history, finishes the flight log under its
     * monitor, closes and drops the live session, and stops the FLARM registry and the filter's
     * sensor source. It then cancels the glass job and both download jobs before closing the
     * airspace storage.
     */
    fun stop() {
        trackPointLog.clear()
        trackHistory.clear()

        flightLog?.let {
            synchronized(it) {
                it.finish()
            }
        }

        liveSession?.let {
            it.closed = true
            it.setLanded(false, null)
            this.liveSession = null
        }

        liveUpdater.stop()

        val filter = fixFilter
        filter.stopped = true
        filter.sensorSource?.let {
            it.stop()
            filter.sensorSource = null
        }

        Logger.logDebugTagged("glassManager", "Stopping glass manager")
        glassManager.job?.cancel(null)

        AirspaceDownloader.job?.cancel(null)
        AirspaceDownloader.job = null
        AirspaceDownloader._db.close()
        ObstacleService.job?.cancel(null)
        ObstacleService.job = null
    }

    /**
     * Runs after the field initializers: flags are reset first, navigator is set before
     * TaskManager registers it, and updateLandingMode records the starting mode.
     */
    init {
        DebugFlags.reset()
        this.navigator = WaypointManager()
        TaskManager.register(this.navigator)

        updateLandingMode()
    }
}
