/*
 * Resolves the QNH pressure, converts between pressure and altitude, and fetches QNH from a
 * weather API on the main scope. currentPressurePa reads the fetched value or the manual value,
 * depending on the auto-fetch setting. fetchQnh writes the station name, timestamp and pressure
 * back into AppConfig. startUpdater launches qnhUpdater on the IO dispatcher and keeps its job in
 * updaterJob, so qnhInit can cancel and restart it.
 */
package org.sollerel.BelraRo.info

import kotlin.math.sqrt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.rest.HttpClientFactory
import org.sollerel.BelraRo.rest.apis.WeatherApi
import org.sollerel.BelraRo.util.Logger
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object QnhManager : CoroutineScope by MainScope() {
    var updaterJob: Job? = null

    /**
     * A new Retrofit client is built on every access, so a changed API URL setting takes effect on
     * the next fetch.
     */
    private val weatherApi: WeatherApi get() =
            Retrofit.Builder().apply {
                baseUrl(AppConfig.weatherApiUrlSetting.value)
                client(HttpClientFactory.create())
                addConverterFactory(GsonConverterFactory.create())
        }.build().create(WeatherApi::class.java)

    @JvmField
    val throttle = SlidingAverage(5 * 60 * 1000)

    const val FETCH_INTERVAL_MS: Long = 60 * 60 * 1000
    const val RETRY_INTERVAL_MS: Long = 2 * 60 * 1000
    const val LOCATION_POLL_INTERVAL_MS: Long = 5 * 1000

    @JvmStatic
    fun currentPressurePa(): Double {
        val p: Float
        if (AppConfig.qnhAutoFetch.get()) p = AppConfig.qnhFetched.get()
        else p = AppConfig.qnhManual.get()
        // Scales the stored value by 100; for example, 1013.25 becomes about 101325.0 Pa.
        return (p * 100).toDouble()
    }

    @JvmStatic
    fun pressureAltitude(p: Double, alt: Double): Double {
        // Here alt is a pressure, clamped from below to p - 101325 + 1e-9; with p equal to 101325,
        // any pressure below 1e-9 becomes 1e-9.
        val np = if (alt < p - 101325 + 1e-9) p - 101325 + 1e-9 else alt
        return 44330.7692307692 * (1.0 - Math.pow(np / p, 0.190263072286998))
    }

    @JvmStatic
    fun pressureAtAltitude(pa: Double, alt: Double): Double {
        // Capping the altitude at 44000 keeps the base of the power positive.
        return pa * Math.pow((1 - (if (alt > 44000) 44000.0 else alt) / 44330.7692307692), 5.255)
    }

    @JvmStatic
    fun standardAltitude(p: Double): Double {
        return pressureAltitude(101325.0, p)
    }

    fun trueAirspeed(ias: Double, alt: Double): Double {
        // Assuming pressure as using standard lapse rate
        var tmp = alt
        if (tmp > 44330.0) tmp = 44330.0
        else if (tmp < -200) tmp = -200.0
        // At altitude 0 this term is about 1.225, so the true airspeed is roughly equal to ias at
        // sea level.
        val value = Math.pow((44330.8 - tmp) / 42266.5, 4.255880562967881)
        val denom = if (value <= 0) 1.0 else value
        val tas = ias * sqrt(1.225 / denom)
        return tas
    }

    suspend fun fetchQnh() {
        if (!AppConfig.hasPro(false)) {
            Logger.logInfoTagged("qnh-fetch", "QNH fetch is a Pro feature.")
        }

        // Uses the current location, or else the last fix; with neither, no request is made.
        val loc = TrackService.sensors.currentLocation()?.coord ?: TrackService.sensors.lastFix?.coord ?: return
        try {
            Logger.logInfoTagged("qnh-fetch", "Fetching QNH weather data")
            val distance = if (AppConfig.qnhSource.get() == MeteoSource.METEO) "qnh_place" else "qnh_metar"
            val response = weatherApi.getWeather(distance, loc.lat, loc.lon)
            if (response.isSuccessful()) {
                val result = response.body()
                if (result != null) {
                    AppConfig.qnhStationName.set(result.name ?: "")
                    // A null timestamp or pressure throws NullPointerException, which is logged by
                    // the generic catch below.
                    AppConfig.qnhFetchedTime.set(result.timestamp!!.toEpochMilli())
                    AppConfig.qnhFetched.set(result.pressure!!.toFloat())
                    Logger.logInfoTagged("qnh-fetch", "QNH fetch successful")
                }
            } else {
                Logger.logInfoTagged("qnh-fetch", "QNH fetch failed.")
            }
        } catch (e: CancellationException) {
            // Rethrowing lets a cancelled updaterJob actually stop instead of being logged as an
            // error.
            throw e
        } catch (e: Exception) {
            Logger.logErrorWithException("qnh-fetch", e)
        }

    }

    fun startUpdater() {
        Logger.logInfoTagged("qnh-fetcher", "Starting QNH updater")
        updaterJob = launch(Dispatchers.IO) { qnhUpdater() }
    }

}
