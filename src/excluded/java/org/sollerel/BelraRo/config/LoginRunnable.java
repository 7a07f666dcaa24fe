/*
 * Performs the live-tracking login off the UI thread. It builds an API client, checks any stored
 * token by introspection, and logs in again through UserAccount when that check is not OK. After a
 * fresh successful login with live tracking on, it marks the current live session as landed. It
 * then clears credentials on FORBIDDEN, may disable live tracking, and passes the outcome and a
 * prepared dialog builder to the screen's UI thread.
 */
package org.sollerel.BelraRo.config;

import android.app.ProgressDialog;

import java.io.IOException;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.live.LiveSender;
import org.sollerel.BelraRo.rest.HttpClientFactory;
import org.sollerel.BelraRo.rest.UserAccount;
import org.sollerel.BelraRo.rest.apis.AuthLoginApi;
import org.sollerel.BelraRo.rest.apis.AuthResult;
import org.sollerel.BelraRo.util.Logger;

public final class LoginRunnable implements Runnable {
    public final LoginPreferenceClickListener listener;

    public final ProgressDialog progressDialog;

    /**
     * Returns OK only when the introspection body is present and its username equals the stored
     * login username. A missing body, a missing username or a different user all give ERROR, never
     * FORBIDDEN. Network failures reach the caller as IOException.
     */
    public static AuthResult checkLoginStatus(AuthLoginApi api) throws IOException {
        AuthLoginApi.IntrospectResponse info = (AuthLoginApi.IntrospectResponse) api.introspectToken((String)AppConfig.loginToken.getValue(),
                "Basic CLIENT_CREDENTIALS").j().body();

        if ((info != null) && (info.username != null) && (info.username.equals(AppConfig.loginUsername.getValue()))) {
            Logger.logInfo("Login check OK");
            return AuthResult.OK;
        }

        Logger.logInfo("Login check failed, will try to re-login");
        return AuthResult.ERROR;
    }

    @Override
    public final void run() {
        AuthResult result;

        retrofit2.r0_2 retrofitBuilder = new retrofit2.r0_2();
        retrofitBuilder.a = HttpClientFactory.createClient(20);
        // The test or production auth base URL is picked on each run from the useTestServer
        // setting.
        retrofitBuilder.b(((Boolean)AppConfig.useTestServer.getValue()).booleanValue()
                ? "https://simple-auth.test.example/oauth/" : "https://simple-auth.example/oauth/");
        retrofitBuilder.a(retrofit2.converter.gson.a_2.c());
        AuthLoginApi api = (AuthLoginApi) retrofitBuilder.c().e(AuthLoginApi.class);

        // Stays ERROR if anything in the try block throws, because the exception is only logged.
        result = AuthResult.ERROR;
        try {
            AuthResult status;
            if (!((String)AppConfig.loginToken.getValue()).equals("")) {
                String token = (String) AppConfig.loginToken.getValue();
                status = checkLoginStatus(api);
            } else {
                // With no stored token there is nothing to check, so status is ERROR and a full
                // login follows.
                status = result;
            }
            if (status != AuthResult.OK) {
                status = UserAccount.loginUser();

                if ((status == AuthResult.OK) && ((Boolean)AppConfig.liveTrackingEnabled.getValue())) {
                    FixProcessor processor = TrackService.fixProcessor;
                    if (processor != null) {
                        // Locks the processor before reading liveSession; a null processor or
                        // session skips the landed update.
                        synchronized (processor) {
                            LiveSender sender = processor.liveSession;
                            if (sender != null) {
                                sender.setLanded(true, null);
                            }
                        }
                    }
                }
            }
            result = status;
        } catch (Exception ex) {
            Logger.logErrorTagged("xclogin", "Exception occurred on login: " + ex.toString());
        }

        // Only a FORBIDDEN result wipes the stored token and secret, so the next attempt logs in
        // from scratch; ERROR keeps them.
        if (result == AuthResult.FORBIDDEN) {
            AppConfig.loginToken.setValue("");
            AppConfig.loginSecret.setValue("");
        }

        // With resetOnFailure, any non-OK result, including the ERROR left by a caught exception,
        // turns live tracking off.
        if ((result != AuthResult.OK) && (this.listener.resetOnFailure)) {
            AppConfig.liveTrackingEnabled.setValue(Boolean.valueOf(false));
        }

        androidx.appcompat.app.AlertDialog.Builder alertLogin = new androidx.appcompat.app.AlertDialog.Builder(this.listener.screen);
        alertLogin.setTitle(R.string.liveLoginErrorTitle);
        // The title is always the error title; FORBIDDEN picks the bad-credentials message and
        // every other result picks the generic one.
        int messageId = (result == AuthResult.FORBIDDEN) ? R.string.liveLoginErrorMsgBadCredentials : R.string.liveLoginErrorMsgGeneric;
        alertLogin.setMessage(messageId);
        alertLogin.setPositiveButton(R.string.dlgOk, null);
        this.listener.screen.runOnUiThread(new android.support.v4.media.f_2(this, result, alertLogin, 25));
    }

    public LoginRunnable(LoginPreferenceClickListener loginPreferenceClickListener, ProgressDialog progressDialog) {
        this.listener = loginPreferenceClickListener;
        this.progressDialog = progressDialog;
    }
}
