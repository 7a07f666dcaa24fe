/*
 * Downloads the glider list, groups glider names by producer, orders producers by string
 * comparison and publishes the result in GliderType.gliders. The stored Last-Modified value goes
 * out with the request. The response's Last-Modified header is saved only after the list has been
 * rebuilt. Every failure returns false, and exceptions are logged first.
 */
package org.sollerel.BelraRo.rest.apis

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.rest.HttpClientFactory
import org.sollerel.BelraRo.util.GliderType
import org.sollerel.BelraRo.util.Logger
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.TreeMap

object GliderLoader {
    suspend fun fetchGliders(): Boolean {

        val response: Response<GliderApi.GliderAnswer>
        val gliderApi: GliderApi

        try {
            val retrofit = Retrofit.Builder()
                .client(HttpClientFactory.createClient())
                .baseUrl(AppConfig.getGliderListBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            gliderApi = retrofit.create(GliderApi::class.java)

            response = gliderApi.fetchGliders(
                AppConfig.gliderListLastModified.get()
            )
        } catch (ex: Exception) {
            Logger.log(1, null, null, ex)
            return false
        }

        try {
            if (response.isSuccessful && response.body() != null) {
                val gliderAnswer = response.body()
                // A body without items returns false without logging and leaves GliderType.gliders
                // unchanged.
                val list = gliderAnswer!!.items ?: return false

                val localGliders = LinkedHashMap<String, ArrayList<String>>().withDefault { ArrayList() }

                // Group glider names by producer
                list.forEach { item ->
                    val producer = item.producer?.name!!
                    // With withDefault, getValue returns a new empty list for an unseen producer,
                    // but it does not put that list into the map.
                    val prodGliders = localGliders.getValue(producer)
                    prodGliders.add(item.name!!)
                    // This put stores the new list for a first-seen producer; without it, that
                    // producer's names would be lost.
                    localGliders[producer] = prodGliders
                }

                // Sort producers by name
                val sortedGliders = TreeMap(localGliders);

                // Example: items (B, x), (A, y), (B, z) become [A: y] and [B: x, z]. Names keep
                // their response order within a producer.
                GliderType.gliders = ArrayList(
                    sortedGliders.map { entry ->
                        GliderType(entry.key, entry.value.toTypedArray())
                    }
                )

                // Storing new last modified date
                val lastModified = response.headers().get("Last-Modified")
                // Without the header, the previously stored date stays and is sent again next
                // time.
                if (lastModified != null) {
                    AppConfig.gliderListLastModified.set(lastModified)
                }
            } else {
                // A non-2xx status or an empty body leaves the current list and the stored date as
                // they were.
                return false
            }
        } catch (ex: Exception) {
            Logger.log(1, null, null, ex)
            return false
        }
        return true
    }
}
