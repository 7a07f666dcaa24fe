package org.sollerel.BelraRo.rest

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.rest.apis.DeviceCheckApi
import retrofit2.Retrofit

/** The device-check client of the bootstrap signer server (`/check?device&android_id`). */
object DeviceIdentity {
    /**
     * Built once, on first use of the object. The base URL is read from AppConfig at that moment,
     * so later changes to it are not seen.
     */
    @JvmField
    val api: DeviceCheckApi = Retrofit.Builder()
        .client(HttpClientFactory.create())
        .baseUrl(AppConfig.getBootstrapSignerUrl())
        .build()
        .create(DeviceCheckApi::class.java)

    /** the same client, as the Kotlin callers name it */
    val deviceApi: DeviceCheckApi get() = api
}
