package org.sollerel.BelraRo.rest.apis

import kotlinx.serialization.Serializable
import org.sollerel.BelraRo.util.DontObfuscate
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface SkySightApi {
    // region Data models

    @Serializable
    data class AuthRequest(
        val username: String,
        val password: String,
        val deviceType: String,
        val deviceSerial: Int
    ) : DontObfuscate {
        /**
         * The secondary constructor takes deviceSerial first and fixes deviceType to "belraro", so
         * AuthRequest(7, "u", "p") equals AuthRequest("u", "p", "belraro", 7).
         */
        constructor(deviceSerial: Int, username: String, password: String)
                : this(username, password, "belraro", deviceSerial)
    }

    /**
     * key and allowedRegions default to null, so a reply without them still decodes, but
     * validUntil has no default and decoding fails if it is absent.
     */
    @Serializable
    data class AuthResponse(
        val key: String? = null,
        val validUntil: Long,
        val allowedRegions: List<String>? = null
    ) : DontObfuscate

    @Serializable
    data class AllowedRegion(
        val regionId: String,
        val layerIds: List<String>? = null
    ) : DontObfuscate


    /**
     * Every field is nullable with a null default, so partial entries in the data list decode
     * instead of failing.
     */
    @Serializable
    data class DownloadInfo(
        val time: Long? = null,
        val link: String? = null,
        val layerId: String? = null,
    ) : DontObfuscate

    @Serializable
    data class ErrorResponse(
        val error: Int,
        val message: String
    ) : DontObfuscate

    @Serializable
    data class LayerInfo(
        val id: String,
        val name: String,
        val description: String,
        val dataType: String,
        val projection: String,
        val legend: Legend
    ) : DontObfuscate

    @Serializable
    data class Legend(
        val colorMode: String,
        val units: String,
        val unitsScaleFactor: Float? = null,
        val colors: List<LegendItem>
    ) : DontObfuscate

    @Serializable
    data class LegendItem(
        val name: String,
        val value: Float,
        val color: List<Int>
    ) : DontObfuscate

    /**
     * updateInterval and updateTimes are optional, while bounds and update must be present in each
     * region entry.
     */
    @Serializable
    data class Region(
        val id: String,
        val name: String,
        val bounds: List<Float>,
        val update: String,
        val updateInterval: Int? = null,
        val updateTimes: List<Int>? = null
    ) : DontObfuscate

    @Serializable
    data class DownloadTaskRequest(
        val email: String
    ) : DontObfuscate

    @Serializable
    data class ServerInfo(
        val serverTime: Long,
        val lastUpdated: Long
    ) : DontObfuscate

    @Serializable
    data class LastUpdateInfo(
        val layerId: String? = null,
        val time: Long? = null
    ) : DontObfuscate

    // endregion

    // region API methods

    @POST("auth")
    suspend fun authenticate(
        @Header("X-API-Key") apiKey: String,
        @Body authRequest: AuthRequest
    ): Response<AuthResponse>

    @GET("regions")
    suspend fun getRegions(
        @Header("X-API-Key") apiKey: String
    ): Response<List<Region>>

    @GET("layers")
    suspend fun getLayers(
        @Header("X-API-Key") apiKey: String,
        @Query("region_id") regionId: String
    ): Response<List<LayerInfo>>

    @GET("data")
    suspend fun getData(
        @Header("X-API-Key") apiKey: String,
        @Query("region_id") regionId: String,
        @Query("from_time") fromTime: String,
        @Query("layer_ids") layerIds: List<String>
    ): Response<List<DownloadInfo>>

    // endregion
}
