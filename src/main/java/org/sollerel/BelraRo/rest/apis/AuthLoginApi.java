/*
 * Form-encoded token and introspection requests to the login service, with Gson classes for their
 * replies.
 */
package org.sollerel.BelraRo.rest.apis;

import retrofit2.http.Header;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import java.util.Map;

import org.sollerel.BelraRo.util.DontObfuscate;

import retrofit2.http.POST;

public interface AuthLoginApi {
    @FormUrlEncoded
    @POST("token_noauth")
    retrofit2.Call<TokenResponse> requestToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("introspect")
    retrofit2.Call<IntrospectResponse> introspectToken(@Field("token") String token, @Header("Authorization") String bearerAuthorization);

    /**
     * The field names match the JSON keys access_token and uid.
     */
    class TokenResponse implements DontObfuscate {
        public String access_token;
        public String uid;
    }

    class IntrospectResponse implements DontObfuscate {
        public String scope;
        public String username;
    }

}
