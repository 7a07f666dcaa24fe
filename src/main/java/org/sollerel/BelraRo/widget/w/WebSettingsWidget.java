/*
 * Settings item for the web widget that stores nothing and provides a single button. A click
 * clears the widget's web cache, if a web view exists, and then deletes all cookies. From API 21
 * it uses CookieManager's removeAllCookies and flush; below that it uses the older
 * CookieSyncManager path.
 */
package org.sollerel.BelraRo.widget.w;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;

import com.google.gson.JsonElement;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class WebSettingsWidget extends WidgetItem {
    public final WWebView webView;

    public WebSettingsWidget(WWebView owner) {
        super("nemo");
        webView = owner;
    }

    /**
     * This item keeps no state.
     */
    @Override
    public final void loadSettings(JsonElement data) {
    }

    /**
     * This item keeps no state.
     */
    @Override
    public final JsonElement saveSettings() {
        return null;
    }

    /**
     * Create the button that clears the web view's cookies.
     */
    @Override
    public final View createView(WidgetSettingsFragment parent) {
        var button = new Button(parent.requireContext());
        button.setText(R.string.widgetSettingsWebViewClearCookies);
        button.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        button.setOnClickListener(v -> {
            var webViewK = webView;
            // The inner view is null after a crash; only the cache step is skipped then, and
            // cookies are still cleared.
            if (webViewK.webView != null)
                webViewK.webView.clearCache(true);
            CookieManager cookieManager;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager = CookieManager.getInstance();
                // A null callback means no completion notice is wanted; flush then writes the
                // emptied cookie store to storage.
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            } else {
                // Older platforms need CookieSyncManager created before CookieManager is used.
                CookieSyncManager.createInstance(webViewK.getContext());
                cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
            }
        });
        return button;
    }
}
