package org.sollerel.BelraRo.rest.apis;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * API interface for retrieving the public map list.
 */
public interface MapsApi {

    /**
     * no-cache makes HTTP caches revalidate, so a changed map list is not served stale.
     */
    @GET("public/maps.json")
    @Headers("Cache-control: no-cache")
    Call<ArrayList<Long>> getMaps();
}
