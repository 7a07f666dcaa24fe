/*
 * Suspending GET that reports the device model and android_id as query parameters. The leading
 * slash in /check resolves against the host root of the base URL.
 */
package org.sollerel.BelraRo.rest.apis;

import retrofit2.http.Headers;
import retrofit2.http.GET;
import kotlin.coroutines.Continuation;

import retrofit2.Response;

import retrofit2.http.Query;

public interface DeviceCheckApi {
    @Headers({"User-agent: belraro"})
    @GET("/check")
    Object checkDevice(@Query("device") String deviceModel, @Query("android_id") String androidId, Continuation<? super Response<Void>> continuation);
}
