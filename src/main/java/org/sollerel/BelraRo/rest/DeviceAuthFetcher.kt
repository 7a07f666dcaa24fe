/*
 * Sends the Build.DEVICE value and the stored Android ID to the device API's check call and
 * returns the raw response.
 */
package org.sollerel.BelraRo.rest

import android.os.Build
import org.sollerel.BelraRo.config.AppConfig
import retrofit2.Response

internal object DeviceAuthFetcher {
    suspend fun fetch(): Response<Void> {
        val deviceName = Build.DEVICE
        return DeviceIdentity.deviceApi.checkDevice(deviceName, AppConfig.androidId)
    }
}
