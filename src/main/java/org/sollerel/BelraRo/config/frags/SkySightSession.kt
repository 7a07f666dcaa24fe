package org.sollerel.BelraRo.config.frags

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.rest.HttpClientFactory
import org.sollerel.BelraRo.rest.apis.SkySightApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The SkySight login: the session key the SkySight server issued, until it expires. */
object SkySightSession {
    /** Base of the SkySight API (placeholder host). */
    const val BASE_URL = "https://skysight.example/api/"

    @Volatile
    private var key: String? = null

    @Volatile
    private var validUntil = 0L

    /** The valid session key, or null when not logged in. */
    @JvmStatic
    val token: String?
        get() = key?.takeIf { System.currentTimeMillis() < validUntil }

    @JvmStatic
    fun logout() {
        key = null
        validUntil = 0L
    }

    /** Logs in with the SkySight credentials of the settings; true when a key was issued. */
    @JvmStatic
    suspend fun login(apiKey: String, deviceSerial: Int): Boolean {
        // A new client is built for each login. Nothing is cached between calls.
        val api = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(HttpClientFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SkySightApi::class.java)
        val response = api.authenticate(
            apiKey,
            SkySightApi.AuthRequest(deviceSerial, AppConfig.skySightUsername.get(), AppConfig.skySightPassword.get())
        )
        val body = response.body()
        // A failed response or a body without a key drops any earlier session, so an old key never
        // outlives a failed login.
        if (!response.isSuccessful || body?.key == null) {
            logout()
            return false
        }
        key = body.key
        // The server gives the expiry in seconds, and currentTimeMillis compares in milliseconds:
        // 1000 becomes 1000000.
        validUntil = body.validUntil * 1000L
        return true
    }
}
