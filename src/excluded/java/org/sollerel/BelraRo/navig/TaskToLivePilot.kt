/*
 * Turns another pilot's live flight into a navigation target, chosen by username and optional uid.
 * navigateTo and getNavigateTo move those fields to and from JSON, and all follow state sits in
 * the companion, shared with the config screen. On each location fix checkUpdateDecision uses the
 * followed flight, else the newest matching flight the live client knows, else starts a background
 * job that loops over fetchFlightToFollow to get the flight from the server. setUsername resets
 * everything and cancels that job when the pilot changes.
 */
package org.sollerel.BelraRo.navig

import android.content.Context
import android.content.Intent

import java.util.UUID

import kotlin.time.Duration.Companion.minutes

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.live.LiveFlightPosition
import org.sollerel.BelraRo.live.LiveNavigChange
import org.sollerel.BelraRo.ui.MainActivity

import unnamed.AppState
import unnamed.BackgroundDispatcher
import unnamed.CoroutineLauncher
import unnamed.CoroutineScopes
import unnamed.DatabaseQueries
import unnamed.Delays
import unnamed.EventHub
import unnamed.GeoMath
import unnamed.JsonMap
import unnamed.JsonNullValue
import unnamed.JsonValue
import unnamed.JsonValues
import unnamed.LaunchedJob
import unnamed.LocationFix
import unnamed.Logger
import unnamed.LonLat
import unnamed.NavigationState
import unnamed.NavigationTarget
import unnamed.PilotMatcher
import unnamed.PilotRecord
import unnamed.RecentFlightMapper
import unnamed.RestApis
import unnamed.SupervisorJobs
import unnamed.TargetStatus
import unnamed.Waypoint
import unnamed.WaypointType

class TaskToLivePilot private constructor() : NavigationTarget(R.drawable.nav_livepilot, R.string.navLivePilot, 0) {

	override val descriptionShort: Int?
		get() = R.string.navLivePilotDisabledReason

    override val currentWaypoint: Waypoint?
        get() = currentNavigation?.waypoint

    override fun waypointNotificationTitle(mainActivity: MainActivity): String? {
        if (username.isBlank()) {
            return null
        }
        val prefix = mainActivity.getString(R.string.navWaypointNotificationPrefixShorter)
		val postfix = username
        return "$prefix: $postfix"
    }

	override val enabled: Boolean
		get() = AppConfig.navigLiveEnabled.value()

	/**
	 * Missing fields or JSON null give an empty name and a null uid, and a non-object value clears
	 * all three. The flight is dropped even when the username is unchanged, which forces a new
	 * search.
	 */
	override fun navigateTo(v: JsonValue) {
        navigatedFlight = null
        val json = v as? JsonMap
        val fields = json?.let { JsonValues.asMap(it) }
        val name = fields?.get("username")?.let { value ->
            val primitive = JsonValues.asScalar(value)
            if (primitive is JsonNullValue) null else primitive.content()
        } ?: ""
        setUsername(name)
        val fullname = fields?.get("fullname")?.let { value ->
            val primitive = JsonValues.asScalar(value)
            if (primitive is JsonNullValue) null else primitive.content()
        } ?: ""
        fullName = fullname
        pilotUid = fields?.get("uid")?.let { value ->
            val primitive = JsonValues.asScalar(value)
            if (primitive is JsonNullValue) null else primitive.content()
        }
    }

    /**
     * Mirror of navigateTo: a null uid is written as JSON null so it reads back as null.
     */
    override fun getNavigateTo(): JsonValue {
        val vl = mapOf(
            "username" to JsonValues.scalarOf(username),
            "fullname" to JsonValues.scalarOf(fullName),
            "uid" to (pilotUid?.let { JsonValues.scalarOf(it) } ?: JsonNullValue)
        )
        return JsonMap(vl)
    }

    /**
     * Always returns false, since its work is refreshing currentNavigation. With no username or
     * the feature off, the previous navigation is left as it is.
     */
    override fun checkUpdateDecision(fix: LocationFix, equalTime: Boolean): Boolean {
		if (username.isBlank()) {
			return false
		}
		if (!enabled) {
			return false
		}
		val live = AppState.liveClient
		val now = System.currentTimeMillis()
		var expos: LiveFlightPosition? = null
		val flight = navigatedFlight
		if (flight != null) {
			val info = live.flightInfo(flight)
			expos = live.flightPosition(flight)
			// Missing info or position forces the search below. A position over 15 minutes old, or
			// a landed pilot, is still used, but a server search for a newer flight starts.
			if (info == null || expos == null) {
				expos = null
			} else if (now - expos.lastTrackpoint().timestamp.timeInMillis > 15 * 60 * 1000 || expos.isLanded()) {
				triggerFindPilot()
			}
		}
		if (expos == null) {
			val uid = pilotUid
			val name = username
			// look for the pilot among the flights already known to the live client
			val nearest = synchronized(live) {
				// Scans under the live client's lock. Among entries that match the uid and
				// username and that RecentFlightMapper keeps, the one with the newest last
				// trackpoint wins.
				val searchTime = System.currentTimeMillis()
				live.flights.entries.asSequence()
					.filter(PilotMatcher(1, uid, name))
					.mapNotNull(RecentFlightMapper(live, searchTime))
					.maxByOrNull { it.second.lastTrackpoint().timestamp.timeInMillis }
			}
			if (nearest != null) {
				val (uuid, position) = nearest
				Logger.info(TAG, "Found a flight to navigate to in nearby flights: $uuid")
				live.subscribe(uuid)
				// Stored so the next fix looks this flight up directly instead of scanning again.
				navigatedFlight = uuid
				expos = position
			} else {
				// triggerFindPilot does nothing if a search job is already running.
				triggerFindPilot()
			}
		}
        if (expos != null) {
			val trackpoint = expos.lastTrackpoint()
			val coord = LonLat(trackpoint.lon, trackpoint.lat)
			val newWaypoint = Waypoint(
				coord, username, WaypointType.TEMPORARY, "",
				altitude = trackpoint.gpsAlt, editable = false
			)
            val d1 = GeoMath.distanceBearing(fix.position, coord)
			val distance = d1.distance()
			currentNavigation = NavigationState(
				newWaypoint,
				distance = distance, optimizedDistance = distance,
				bearing = d1.bearing(), optimizedBearing = d1.bearing(),
				target = coord, targetWaypoint = newWaypoint,
				remainingDistance = distance,
                mode = 2,
                status = when {
                    // Landed wins. Otherwise a trackpoint 90 s old is VALID and one 5 minutes old
                    // is STALE, since the limit is 120,000 ms.
                    expos.isLanded() -> TargetStatus.LANDED
                    trackpoint.timestamp.timeInMillis > System.currentTimeMillis() - 2 * 60 * 1000 -> TargetStatus.VALID
                    else -> TargetStatus.STALE
                }
                )
		} else {
			// With no position, navigation stays empty until a later fix finds one.
			currentNavigation = null
		}
        return false
    }

	/**
	 * Each pass asks the server for the flight of this username and uid, sending "no-token" when
	 * the token is missing. A flight id that is new or not yet subscribed is subscribed with the
	 * stored pilot's label (null if there is none), becomes navigatedFlight and posts
	 * LiveNavigChange. Failures are only logged.
	 */
	@Suppress("BlockingMethodInNonBlockingContext")
    suspend fun fetchFlightToFollow() {
        if (username.isBlank()) {
            return
        }
        try {
            val token = AppConfig.liveOauthToken.value()
            val r = RestApis.get(3)
                .findFlight("Bearer ${token ?: "no-token"}", username, pilotUid)
            if (r.isSuccessful) {
                val result = r.body()
                if (result != null) {
                    val uuid = result.flightId.value
                    if (uuid != null) {
                        Logger.info(TAG, "Found good flight to follow: $uuid")
                        if (navigatedFlight != uuid || !AppState.liveClient.isSubscribed(uuid)) {
							val live = AppState.liveClient
                            val dao = live.database.pilotDao()
                            val pilot = DatabaseQueries.perform(
                                dao.database, true, false,
                                PilotMatcher(0, pilotUid ?: "", username.lowercase())
                            ) as PilotRecord?
							Logger.info(TAG, "Subscribing flight for navigation: $uuid")
                            live.subscribe(uuid, pilot?.label)
                            navigatedFlight = uuid
                            EventHub.shared().post(LiveNavigChange(true))
                        }
                    }
                }
            } else {
                Logger.info(TAG, "Failure to get a response from live server, " + r.code())
            }
        } catch (e: Exception) {
            Logger.instance.log(2, TAG, "Failure to get navigate flight from server", e)
        }
        // Reached on success and on failure alike, so the search loop polls every 3 minutes.
        Delays.delay(Delays.toDelayMillis(3.minutes))
    }

    /**
     * The same name changes nothing, while a new one drops the flight, the navigation and the
     * search job.
     */
    fun setUsername(u: String) {
        if (username != u) {
            username = u
            navigatedFlight = null
			currentNavigation = null
            findPilotJob?.cancel(null)
            findPilotJob = null
        }
    }

    companion object {
        val instance = TaskToLivePilot()

        private const val TAG = "TaskToLivePilot"
		/**
		 * username and navigatedFlight can only be set from this class; the config screen just
		 * reads them.
		 */
		var username: String = ""
			private set

		var fullName: String = ""

		var pilotUid: String? = null

        var findPilotJob: LaunchedJob? = null

		var navigatedFlight: UUID? = null
			private set

        private fun triggerFindPilot() {
            // Only one search job runs at a time. It loops until it is cancelled, which
            // setUsername does.
            if (findPilotJob?.isActive() == true) {
                return
            }
            Logger.info(TAG, "Triggering background find pilot job")
            findPilotJob = CoroutineLauncher.launch(scope) {
                while (true) {
                    instance.fetchFlightToFollow()
                }
            }
        }

        private val scope = CoroutineScopes.create(BackgroundDispatcher.INSTANCE + SupervisorJobs.create())
    }

    override fun getConfigIntent(context: Context): Intent {
        return Intent(context, TaskToLivePilotConfig::class.java)
    }
}
