package org.sollerel.BelraRo.rest.apis;

import java.util.Map;

import org.sollerel.BelraRo.util.DontObfuscate;

import td.o_2;

public interface AuthLoginApi {
    @td.e_2
    @o_2("token_noauth")
    retrofit2.b_2<TokenResponse> requestToken(@td.d_2 Map<String, String> params);

    @td.e_2
    @o_2("introspect")
    retrofit2.b_2<IntrospectResponse> introspectToken(@td.c_2("token") String token, @td.i_2("Authorization") String bearerAuthorization);

    class TokenResponse implements DontObfuscate {
        public String access_token;
        public String uid;
    }

    class IntrospectResponse implements DontObfuscate {
        public String scope;
        public String username;
    }

}
