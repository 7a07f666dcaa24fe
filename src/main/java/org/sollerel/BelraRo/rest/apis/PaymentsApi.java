/*
 * Declares a single Retrofit POST to payments that sends a SyncRequest body and reads back a
 * SyncResponse.
 */
package org.sollerel.BelraRo.rest.apis;

import org.sollerel.BelraRo.util.DBPayments;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * API interface for payment sync.
 */
public interface PaymentsApi {
    @POST("payments")
    Call<DBPayments.SyncResponse> syncPayments(
            @Body DBPayments.SyncRequest request
    );
}
