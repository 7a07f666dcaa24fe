package org.sollerel.BelraRo.rest

import android.os.Build
import org.sollerel.BelraRo.config.AppConfig
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import retrofit2.Response

internal object DeviceAuthFetcher {
    suspend fun fetch(): Response<Void> {
        val deviceName = Build.DEVICE
        // DeviceCheckApi is a Java interface in the suspend form (Continuation as last parameter)
        return suspendCoroutineUninterceptedOrReturn { cont -> DeviceIdentity.api.checkDevice(deviceName, AppConfig.androidId, cont) }
    }
}
