/*
 * Account calls against the login and sync services, all blocking Retrofit calls that share the
 * cached access token and user id in AppConfig. loginUser posts the stored username and password
 * and caches the returned token and uid. syncPro uses that token to fetch pro status, logging in
 * first when nothing is cached and retrying after a 401. enableProPurchases sends purchases with
 * the cached token and never logs in itself. A 401 or 403 clears both cached values, so the next
 * syncPro logs in again, while syncPro and enableProPurchases pass IOExceptions and the XCUser
 * error types out through sneakyThrow without declaring them.
 */
package org.sollerel.BelraRo.rest;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.rest.apis.AuthLoginApi;
import org.sollerel.BelraRo.rest.apis.AuthResult;
import org.sollerel.BelraRo.rest.apis.SyncApi;
import org.sollerel.BelraRo.util.Logger;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class UserAccount {
    private static final String TAG = "XCUser";

    /**
     * Builds a new Retrofit client for the sync base URL on every call, with Gson handling request
     * and response bodies.
     */
    private static SyncApi getSyncApi() {
        Retrofit.Builder r = new Retrofit.Builder();
        r.client(HttpClientFactory.create());
        r.baseUrl(AppConfig.getSyncApiUrl());
        r.addConverterFactory(GsonConverterFactory.create());
        return r.build().create(SyncApi.class);
    }

    /**
     * Returns the accepted time from the server's answer. A 401 clears the cached credentials and
     * throws UserUnauthorized(FORBIDDEN). Any other non-200 code, or a 200 with no body, is logged
     * and thrown as UnexpectedResponse.
     */
    public static GregorianCalendar enableProPurchases(ArrayList<SyncApi.Purchase> plist) {
        try {
            SyncApi sync = getSyncApi();
            Logger.logDebugTagged(TAG, String.format("Calling proEnable purchases: %s", TextUtils.join(", ", plist)));
            // The cached token is sent as is, so with an empty token the header is just "Bearer ".
            retrofit2.Call<SyncApi.EnablePro> proEnableReq = sync.enablePro("Bearer " + AppConfig.accessToken.getValue(), plist);
            Logger.logDebugTagged(TAG, String.format("proEnableReq: %s body: %s", proEnableReq.request(), proEnableReq.request().body()));
            Response<SyncApi.EnablePro> proEnable;
            proEnable = proEnableReq.execute();
            Logger.logDebugTagged(TAG, String.format("proEnable: %s %s", proEnable.raw(), proEnable.body()));
            if (proEnable.code() == 401) {
                AppConfig.accessToken.setValue("");
                AppConfig.userId.setValue("");
                throw sneakyThrow(new XCUser.UserUnauthorized(AuthResult.FORBIDDEN));
            }
            if (proEnable.code() != HttpURLConnection.HTTP_OK) {
                XCUser.UnexpectedResponse e = new XCUser.UnexpectedResponse(proEnableReq.request().url(), proEnable.raw());
                Logger.logErrorWithException(TAG, e);
                throw sneakyThrow(e);
            }
            if (proEnable.body() == null) {
                XCUser.UnexpectedResponse e = new XCUser.UnexpectedResponse(proEnableReq.request().url(), proEnable.raw());
                Logger.logErrorWithException(TAG, e);
                throw sneakyThrow(e);
            }
            return proEnable.body().accepted;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static ProStatusMessage syncPro() {
        try {
            SyncApi sync = getSyncApi();
            Response<SyncApi.Response> proStatusReq;

            // Makes up to three attempts. For example, a stale token gets a 401 on attempt one and
            // both values are cleared; attempt two then logs in afresh and retries. A failure on
            // the third attempt ends the loop.
            int i = 0;
            do {
                // Both the token and the user id must be cached; if either is empty a login runs
                // first, and any non-OK login result stops the loop with UserUnauthorized.
                if (AppConfig.accessToken.getValue().isEmpty() || AppConfig.userId.getValue().isEmpty()) {
                    // Token not cached, try to login.
                    AuthResult res = loginUser();
                    if (res != AuthResult.OK) {
                        throw sneakyThrow(new XCUser.UserUnauthorized(res));
                    }
                }
                retrofit2.Call<SyncApi.Response> r = sync.getSync("Bearer " + AppConfig.accessToken.getValue());
                proStatusReq = r.execute();
                Logger.logDebugTagged(TAG, String.format("SyncPro: %s %s", proStatusReq.raw(), proStatusReq.body()));
                // Clearing here makes the next iteration log in again instead of resending the
                // rejected token.
                if (proStatusReq.code() == 401) {
                    AppConfig.accessToken.setValue("");
                    AppConfig.userId.setValue("");
                }
                i++;
            } while (proStatusReq.code() != 200 && i < 3);
            // A 200 with no body counts as a failure and is reported through the message below.
            if (proStatusReq.code() == 200 && proStatusReq.body() != null)
                return new ProStatusMessage(proStatusReq.body());

            Logger.logErrorTagged(TAG, String.format("Cannot syncPro: %s", proStatusReq.raw()));
            // The message carries the last status code, e.g. "... (syncPro: 500)" after three 500
            // responses.
            String msg = String.format("%s (syncPro: %d)", AppConfig.getString(R.string.proNetworkError), proStatusReq.code());
            return new ProStatusMessage(msg);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns OK only when a token arrives, FORBIDDEN on HTTP 403, and ERROR otherwise. ERROR
     * includes other error codes, for which Retrofit's body() is null.
     */
    public static AuthResult loginUser() throws IOException {
        String base = AppConfig.getLoginApiUrl();

        Retrofit.Builder r = new Retrofit.Builder();
        r.client(HttpClientFactory.create());
        r.baseUrl(base);
        r.addConverterFactory(GsonConverterFactory.create());

        AuthLoginApi authLogin = r.build().create(AuthLoginApi.class);

        HashMap<String, String> authData = new HashMap<>();
        authData.put("grant_type", "password");
        authData.put("clientid", "YOUR_CLIENT_ID");
        authData.put("username", AppConfig.username.getValue());
        authData.put("password", AppConfig.password.getValue());
        Response<AuthLoginApi.TokenResponse> resp;
        resp = authLogin.requestToken(authData).execute();
        AuthResult ret = AuthResult.ERROR;
        if (resp.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            Logger.logErrorTagged(TAG, "Login failed (403)");
            ret = AuthResult.FORBIDDEN;
        } else {
            AuthLoginApi.TokenResponse t = resp.body();
            if (t != null && t.access_token != null) {
                Logger.logDebugTagged(TAG, String.format("Token received, uid: %s", t.uid));
                // Both checks run before either value is stored, so a null uid throws and leaves
                // the cached token and user id untouched.
                Intrinsics.checkNotNullParameter(t.access_token, "token");
                Intrinsics.checkNotNullParameter(t.uid, "uid");
                AppConfig.accessToken.setValue(t.access_token);
                AppConfig.userId.setValue(t.uid);
                Logger.logInfoTagged(TAG, "Login successful.");
                ret = AuthResult.OK;
            } else {
                Logger.logErrorTagged(TAG, "resp is null");
            }
        }
        // Only a 403 clears the cached credentials; an ERROR result leaves any earlier token in
        // place.
        if (ret == AuthResult.FORBIDDEN) {
            AppConfig.accessToken.setValue("");
            AppConfig.userId.setValue("");
        }
        return ret;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e), so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }
}
