/*
 * Suspending Retrofit GET of oapi/v1/list that yields the whole HTTP response, carrying a list of
 * ObstacleFileInfo entries.
 */
package org.sollerel.BelraRo.rest.apis;

import retrofit2.http.GET;
import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import org.sollerel.BelraRo.airspace.webservice.ObstacleFileInfo;

import retrofit2.Response;

public interface AirspaceListApi {
    @GET("oapi/v1/list")
    Object listAirspaces(Continuation<? super Response<ArrayList<ObstacleFileInfo>>> continuation);
}
