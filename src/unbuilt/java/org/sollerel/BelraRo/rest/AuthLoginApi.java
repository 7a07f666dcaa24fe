package org.sollerel.BelraRo.rest;

import d.b.c_2;
import d.b.d_2;
import d.b.e;
import d.b.i;
import d.b.o;

import java.util.Map;

import org.sollerel.BelraRo.util.DontObfuscate;

public interface AuthLoginApi {
    @o(a = "introspect")
    @e
    d.b_2<IntrospectResponse> introspect(@c_2(a = "token") String accessToken,
                                         @i(a = "Authorization") String authorization);

    @o(a = "token_noauth")
    @e
    d.b_2<TokenResponse> requestTokenNoAuth(@d_2 Map<String, String> map);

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
