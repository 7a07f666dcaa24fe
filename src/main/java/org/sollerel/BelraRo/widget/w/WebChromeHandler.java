/*
 * Chrome client that answers page dialogs without showing any UI. Alerts and confirms are logged
 * and confirmed, and prompts are answered with their default text. Console messages are logged and
 * marked as handled. Every geolocation request is granted, and the grant is not kept.
 */
package org.sollerel.BelraRo.widget.w;

import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.sollerel.BelraRo.util.Logger;

public final class WebChromeHandler extends WebChromeClient {
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Logger.logErrorTagged("webview", "Alert: " + message);
        // Confirming releases the script waiting on the dialog, and returning true stops WebView
        // from showing its own dialog.
        result.confirm();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Logger.logErrorTagged("webview", "Confirm: " + message);
        result.confirm();
        return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Logger.logErrorTagged("webview", "JS prompt: " + message);
        // The script receives the default text the page itself supplied as the answer.
        result.confirm(defaultValue);
        return true;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage message) {
        Logger.logErrorTagged("webview", "Console: " + message.message());
        return true;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The arguments are origin, allow = true and retain = false, so the grant is not stored
        // for later requests.
        callback.invoke(origin, true, false);
    }
}
