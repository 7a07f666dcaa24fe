/*
 * Suspending GET of messageHint that sends an Authorization header and a hint query, and yields
 * the matching LiveFlightUser entries inside the full response.
 */
package org.sollerel.BelraRo.rest.apis;

import retrofit2.http.GET;
import retrofit2.http.Header;
import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import org.sollerel.BelraRo.live.LiveFlightUser;

import retrofit2.Response;

import retrofit2.http.Query;

public interface MessageHintApi {
    @GET("messageHint")
    Object getMessageHints(@Header("Authorization") String accessToken, @Query("hint") String queryHint, Continuation<? super Response<ArrayList<LiveFlightUser>>> continuation);
}
