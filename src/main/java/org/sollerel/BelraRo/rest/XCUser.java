/*
 * Talks to the login and sync REST services through Retrofit, synchronously on the calling thread,
 * keeping the bearer token and uid in AppConfig. login sends the stored username and password as a
 * password grant and stores the returned token and uid. syncPro logs in when the token or uid is
 * empty, then fetches the sync state with up to three tries. It clears the token on a 401 so the
 * next try logs in again. syncProAsync runs syncPro on a new single-thread executor and turns its
 * results and exceptions into a SyncProResult for the callback, while enablePro posts purchases
 * and returns the accepted date.
 */
package org.sollerel.BelraRo.rest;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.rest.apis.AuthLoginApi;
import org.sollerel.BelraRo.rest.apis.AuthResult;
import org.sollerel.BelraRo.rest.apis.SyncApi;
import org.sollerel.BelraRo.util.ErrorLog;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class XCUser {
    /**
     * Rethrows any Throwable without declaring it: T is inferred as an unchecked type at the call
     * site and the cast is erased, so checked exceptions pass the compiler. It never returns, and
     * callers write "throw sneakyThrow(...)" only so flow analysis sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T { throw (T)t; }

    public static class UnexpectedResponse extends Exception {
        HttpUrl url;
        okhttp3.Response response;

        /**
         * Keeps the request URL and the raw OkHttp response, so handlers can inspect the failure
         * beyond the formatted message.
         */
        UnexpectedResponse(HttpUrl url, okhttp3.Response response) {
            super(String.format("Unexpected response from %s: (%d, %s) %s", url, response.code(), response.message(), response.body()));
            this.url = url;
            this.response = response;
        }
    }

    /**
     * Runs the call synchronously on the caller's thread and returns the server's accepted date
     * for a 200 reply with a body. A 401 clears the stored token and throws UserUnauthorized with
     * FORBIDDEN. Any other code, or an empty 200 body, is logged and thrown as UnexpectedResponse.
     * Both exceptions are checked but undeclared, so callers must catch Exception to see them.
     */
    public static GregorianCalendar enablePro(ArrayList<SyncApi.Purchase> purchases) {
        SyncApi sync = new Retrofit.Builder()
                .client(HttpClientFactory.create())
                .baseUrl(AppConfig.getSyncApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SyncApi.class);

        ErrorLog.debug("XCUser", String.format("Calling proEnable purchases: %s", TextUtils.join(", ", purchases)));

        Call<SyncApi.EnablePro> proEnableCall = sync.enablePro("Bearer " + AppConfig.authToken.get(), purchases);
        ErrorLog.debug("XCUser", String.format("proEnableReq: %s body: %s", proEnableCall.request().toString(), proEnableCall.request().body()));

        Response<SyncApi.EnablePro> resp_ = null;
        try {
            resp_ = proEnableCall.execute();
        } catch (Throwable e) {
            // Network IOException and any other failure from execute are rethrown unchanged,
            // though undeclared.
            sneakyThrow(e);
        }
        // resp_ can only stay null if sneakyThrow returned, which it never does, so resp is always
        // a real response from here on.
        Response<SyncApi.EnablePro> resp = resp_;

        ErrorLog.debug("XCUser", String.format("proEnable: %s %s", resp.raw(), resp.body()));

        if (resp.raw().code() == 401) {
            // Clearing the token makes syncPro's empty-token check log in again on its next call.
            AppConfig.clearAuthToken();
            throw sneakyThrow(new UserUnauthorized(AuthResult.FORBIDDEN));
        } else if (resp.raw().code() == 200) {
            if (resp.body() != null) {
                return resp.body().accepted;
            } else {
                UnexpectedResponse unexpected = new UnexpectedResponse(proEnableCall.request().url(), resp.raw());
                ErrorLog.exception("XCUser", unexpected);
                throw sneakyThrow(unexpected);
            }
        } else {
            UnexpectedResponse unexpected = new UnexpectedResponse(proEnableCall.request().url(), resp.raw());
            ErrorLog.exception("XCUser", unexpected);
            throw sneakyThrow(unexpected);
        }
    }

    public static class UserUnauthorized extends Exception {
        public AuthResult status;

        UserUnauthorized(AuthResult status) {
            super("Cannot authorize user: " + status.toString());
            this.status = status;
        }
    }

    /**
     * Each constructor fills one field and leaves the other null, so callers test which one is
     * set.
     */
    public static class SyncProResult {
        public String error;
        public SyncApi.Response result;

        SyncProResult(String error) {
            this.error = error;
            this.result = null;
        }

        SyncProResult(SyncApi.Response result) {
            this.result = result;
            this.error = null;
        }

        @Override
        public String toString() {
            return "SyncPro{" +
                    "error='" + error + '\'' +
                    ", result=" + result +
                    '}';
        }
    }

    /**
     * Throws UserUnauthorized only when login itself fails, and IOException on network errors. A
     * server that keeps failing yields an error result rather than an exception.
     */
    private static SyncProResult syncPro() throws IOException, UserUnauthorized {
        SyncApi sync = new Retrofit.Builder()
                .client(HttpClientFactory.create())
                .baseUrl(AppConfig.getSyncApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SyncApi.class);

        int retryCount = 0;
        Response<SyncApi.Response> resp;
        // At most three requests are made. A 401 clears the token, so the next pass sees it empty
        // and logs in first, while other non-200 codes retry with the same token. For example,
        // token present, reply 401, then login and reply 200 ends after two requests.
        do {
            if (AppConfig.authToken.get().isEmpty() || AppConfig.authUid.get().isEmpty()) {
                AuthResult r = login();
                if (r != AuthResult.OK) {
                    // A failed login ends all retries at once, carrying its AuthResult, such as
                    // FORBIDDEN for rejected credentials.
                    throw sneakyThrow(new UserUnauthorized(r));
                }
            }
            resp = sync.getSync("Bearer " + AppConfig.authToken.get()).execute();
            ErrorLog.debug("XCUser", String.format("SyncPro: %s %s", resp.raw(), resp.body()));
            retryCount++;
            if (resp.raw().code() == 401) {
                AppConfig.clearAuthToken();
            }
        } while (resp.raw().code() != 200 && retryCount < 3);

        // A 200 without a body also counts as failure, and the error text carries the last HTTP
        // code, for example 503 after three failed tries.
        if (resp.raw().code() == 200 && resp.body() != null) {
            return new SyncProResult(resp.body());
        } else {
            ErrorLog.warning("XCUser", String.format("Cannot syncPro: %s", resp.raw()));
            return new SyncProResult(String.format("%s (syncPro: %d)", AppConfig.getString(R.string.proNetworkError), resp.raw().code()));
        }
    }

    public interface SyncProCallback {
        void onResult(SyncProResult result);
    }

    /**
     * Returns at once. The callback runs on the executor's background thread, not the caller's.
     */
    public static void syncProAsync(final SyncProCallback callback) {
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResult(syncPro());
                } catch (UserUnauthorized e) {
                    ErrorLog.taggedException("XCUser", "Exception during syncPro", e);
                    // FORBIDDEN maps to the bad-credentials message, and other login results get
                    // the network error text plus the exception message.
                    if (e.status == AuthResult.FORBIDDEN) {
                        callback.onResult(new SyncProResult(AppConfig.getString(R.string.liveLoginErrorMsgBadCredentials)));
                    } else {
                        callback.onResult(new SyncProResult(String.format("%s (%s)", AppConfig.getString(R.string.proNetworkError), e.getMessage())));
                    }
                } catch (Exception ex) {
                    // IOException and runtime exceptions from syncPro are reported through the
                    // callback as network errors.
                    ErrorLog.exception("Error during contacting flightportal", ex);
                    callback.onResult(new SyncProResult(String.format("%s (%s)", AppConfig.getString(R.string.proNetworkError), ex.getMessage())));
                }
            }
        });
    }

    /**
     * Returns OK only when an access token arrives, and stores it together with the uid. A 403
     * yields FORBIDDEN and clears any stored token. A missing body or token yields ERROR and
     * leaves stored values unchanged, and network failures propagate as IOException.
     */
    public static AuthResult login() throws IOException {
        AuthLoginApi api = new Retrofit.Builder()
                .client(HttpClientFactory.create())
                .baseUrl(AppConfig.getLoginApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AuthLoginApi.class);

        Map<String, String> map = new HashMap<>();
        map.put("grant_type", "password");
        map.put("clientid", "YOUR_CLIENT_ID");
        map.put("username", AppConfig.username.get());
        map.put("password", AppConfig.password.get());

        AuthResult res = AuthResult.ERROR;
        Response<AuthLoginApi.TokenResponse> resp = api.requestToken(map).execute();
        if (resp != null) {
            if (resp.raw().code() == 403) {
                ErrorLog.warning("XCUser", "Login failed (403)");
                res = AuthResult.FORBIDDEN;
            } else {
                AuthLoginApi.TokenResponse r = resp.body();
                if (r != null) {
                    if (r.access_token != null) {
                        ErrorLog.debug("XCUser", String.format("Token received, uid: %s", r.uid));
                        // Token and uid are stored together, which is what syncPro's empty checks
                        // rely on.
                        AppConfig.setAuthToken(r.access_token, r.uid);
                        ErrorLog.taggedInfo("XCUser", "Login successful.");
                        res = AuthResult.OK;
                    } else {
                        ErrorLog.warning("XCUser", "resp is null");
                    }
                } else {
                    ErrorLog.warning("XCUser", "resp is null");
                }
            }
        } else {
            ErrorLog.warning("XCUser", "Login - response is null");
        }

        if (res == AuthResult.FORBIDDEN) {
            AppConfig.clearAuthToken();
        }
        return res;
    }
}
