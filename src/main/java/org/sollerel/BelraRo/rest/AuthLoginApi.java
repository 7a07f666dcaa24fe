/*
 * Declares Retrofit form-encoded calls for checking an access token and for obtaining one, the
 * JSON replies Gson maps them to, and a three-valued authentication status.
 */
package org.sollerel.BelraRo.rest;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import java.util.Map;

import org.sollerel.BelraRo.util.DontObfuscate;

public interface AuthLoginApi {
    @POST("introspect")
    @FormUrlEncoded
    retrofit2.Call<IntrospectResponse> introspect(@Field("token") String accessToken,
                                         @Header("Authorization") String authorization);

    /**
     * Each map entry becomes one form field, so the caller supplies the full set of parameters.
     */
    @POST("token_noauth")
    @FormUrlEncoded
    retrofit2.Call<TokenResponse> requestTokenNoAuth(@FieldMap Map<String, String> map);

    @SuppressWarnings("unused")
    class IntrospectResponse implements DontObfuscate {
        public String username;
        public String scope;
    }

    @SuppressWarnings("unused")
    class TokenResponse implements DontObfuscate {
        public String access_token;
    }

    enum AuthStatus {
        OK,
        ERROR,
        FORBIDDEN
    }
}
