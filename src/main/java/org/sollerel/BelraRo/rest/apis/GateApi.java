/*
 * Retrofit declarations for the upload gate: getTicket fetches a SeedResponse for a key and hash
 * passed as query parameters, and a flight can be posted to one gate/request endpoint either as a
 * URL-encoded form or as a multipart body carrying a track part.
 */
package org.sollerel.BelraRo.rest.apis;

import retrofit2.http.QueryMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.sollerel.BelraRo.tracklog.SolleRelUploadActivity;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * API interface for the flight upload gate.
 */
public interface GateApi {

    @GET("gate/ticket/")
    Call<SolleRelUploadActivity.SeedResponse> getTicket(
            @Query("key") String key,
            @Query("hash") String hash
    );

    /**
     * The path already carries the bare flight query; each params entry is appended as a further
     * query parameter and each fields entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("gate/request/?flight")
    Call<ResponseBody> requestFlightForm(
            @QueryMap Map<String, String> params,
            @FieldMap Map<String, String> fields
    );

    /**
     * Same endpoint as the form variant; trackPart is a ready-built part that carries its own name
     * and headers, while each fields entry becomes a part named by its key.
     */
    @Multipart
    @POST("gate/request/?flight")
    Call<ResponseBody> requestFlightMultipart(
            @QueryMap Map<String, String> params,
            @Part MultipartBody.Part trackPart,
            @PartMap Map<String, RequestBody> fields
    );
}
