/*
 * Declares a suspending Retrofit GET of a weather station report for an aircraft type and
 * coordinate, returning the whole Response so callers can check its status.
 */
package org.sollerel.BelraRo.rest.apis;

import kotlin.coroutines.Continuation;

import retrofit2.Response;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * API interface for retrieving weather station reports.
 */
public interface WeatherApi {

    /**
     * The leading slash resolves against the base URL's host root, not its path.
     */
    @GET("/weather/{ptype}/{lat}/{lon}")
    Object getWeather(
            @Path("ptype") String planeType,
            @Path("lat") double lat,
            @Path("lon") double lon,
            Continuation<? super Response<WeatherStationReport>> continuation
    );
}
