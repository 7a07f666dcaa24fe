/*
 * Web client that updates the owning widget's UI from page events. The progress bar shows when
 * loading starts and hides when it finishes. At finish, the saved scroll position may be restored
 * and the background is reapplied. A render-process crash tears down the web view and shows the
 * crash message. Scale changes are copied into zoomScale.
 */
package org.sollerel.BelraRo.widget.w;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.sollerel.BelraRo.util.Logger;

/**
 * Tracks page loading, scaling and renderer crashes of the web widget.
 */
public final class WebPageClient extends WebViewClient {

    public final WWebView webView;

    public WebPageClient(WWebView owner) {
        webView = owner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false keeps every navigation inside this WebView.
        return false;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        webView.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        WWebView webView = this.webView;
        webView.progressBar.setVisibility(View.GONE);
        // The saved scroll from pageSetting is applied only when the page's original URL equals
        // the configured URL, so pages reached through links are not scrolled.
        if (webView.urlSetting.url.equals(view.getOriginalUrl()))
            webView.webView.scrollTo(webView.pageSetting.first, webView.pageSetting.second);
        webView.invalidate();
        // Reapplies the tinted background after every finished load.
        webView.webView.applyBackground();
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        WWebView webView = this.webView;
        // The webview has crashed. Detach the webview and destroy it.
        webView.removeView(webView.webView);
        // The view is destroyed after it is removed from the layout; clearing the field lets
        // null-checking code skip the dead view.
        webView.webView.destroy();
        webView.webView = null;

        webView.progressBar.setVisibility(View.GONE);
        webView.crashMessage.setVisibility(View.VISIBLE);

        Logger.logErrorTagged("webview", "WebView has crashed.");
        // Returning true reports the crash as handled, so the app process is not killed.
        return true;
    }

    @Override
    public final void onScaleChanged(WebView view, float oldScale, float newScale) {
        webView.zoomScale = newScale;
    }
}
