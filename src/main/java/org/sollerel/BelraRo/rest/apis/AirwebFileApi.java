/*
 * Suspending Retrofit calls that list remote files as AirwebFileInfo entries and check the
 * service.
 */
package org.sollerel.BelraRo.rest.apis;

import retrofit2.http.GET;
import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import org.sollerel.BelraRo.airspace.webservice.AirwebFileInfo;

import retrofit2.Response;

public interface AirwebFileApi {
    @GET("api/v5/files")
    Object listFiles(Continuation<? super Response<ArrayList<AirwebFileInfo>>> continuation);

    /**
     * Yields the raw ResponseBody, so callers judge the check by its status code or read the body
     * themselves.
     */
    @GET("api/v5/check")
    Object checkService(Continuation<? super Response<ResponseBody>> continuation);
}
