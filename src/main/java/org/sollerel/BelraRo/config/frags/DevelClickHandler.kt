/*
 * Handles clicks on the developer page's preferences, with the kind chosen at construction. The
 * advert and airspace branches run their network and file work on Dispatchers.IO inside a
 * coroutine from the fragment, then show a toast after the withContext block returns. syncAdverts
 * mirrors the server's active adverts into a directory, one file per advert id.
 */
package org.sollerel.BelraRo.config.frags

import android.widget.Toast
import androidx.preference.Preference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.airspace.webservice.AirwebStorage
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.rest.HttpClientFactory
import org.sollerel.BelraRo.util.PlacesPaymentsDb
import org.sollerel.BelraRo.rest.apis.AdvertApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * Click actions of the developer page: 0 sync adverts, 1 show IMEI, 2 secure preference state,
 * 3 rebuild places, 4 delete airspace data.
 */
class DevelClickHandler(private val fragment: DevelFragment, private val kind: Int) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = fragment.requireContext().applicationContext
        when (kind) {
            0 -> fragment.launch {
                val result = withContext(Dispatchers.IO) {
                    // Any failure in the sync becomes its exception text, so the toast always has
                    // a result to show.
                    try { "Adverts synced: ${syncAdverts(AppConfig.getAdvertCacheDir(context))}" } catch (e: Exception) { e.toString() }
                }
                Toast.makeText(context, result, Toast.LENGTH_LONG).show()
            }
            1 -> DevelFragment.showImei(fragment, preference)
            2 -> {
                val state = try { AppConfig.describeState() } catch (e: Exception) { e.message }
                Toast.makeText(context, state, Toast.LENGTH_LONG).show()
            }
            3 -> {
                // the places are fetched again at the next synchronisation
                PlacesPaymentsDb.lastUpdate = -3600000L
                Toast.makeText(context, "Places will be rebuilt", Toast.LENGTH_LONG).show()
            }
            4 -> fragment.launch {
                withContext(Dispatchers.IO) { for (id in AirwebStorage.getSelectedOaIds()) AirwebStorage.deleteCache(id as Int) }
                Toast.makeText(context, "Airspace data deleted", Toast.LENGTH_LONG).show()
            }
        }
        return true
    }

    companion object {
        /** Downloads the active adverts into [dir] (one JSON file per id) and drops the inactive ones. */
        @JvmStatic
        fun syncAdverts(dir: File): Int {
            val api = Retrofit.Builder()
                .baseUrl(AppConfig.getSyncApiUrl())
                .client(HttpClientFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AdvertApi::class.java)
            // A missing body, for example from a non-2xx response, returns 0 before the directory
            // is created or touched.
            val active = api.listActiveAdverts(AppConfig.accessToken.get()).execute().body() ?: return 0
            dir.mkdirs()
            val ids = active.map { it.id.toString() }.toSet()
            // Files whose name is not an active id are deleted. For example, with ids 3 and 7
            // active, files "3" and "7" stay and "5" is removed.
            dir.listFiles()?.filter { it.name !in ids }?.forEach { it.delete() }
            val gson = com.google.gson.Gson()
            for (a in active) {
                // Each advert is fetched in full. One with no body is skipped, but it still counts
                // in the returned total.
                val advert = api.getAdvert(a.id).execute().body() ?: continue
                File(dir, a.id.toString()).writeText(gson.toJson(advert))
            }
            return active.size
        }
    }
}
