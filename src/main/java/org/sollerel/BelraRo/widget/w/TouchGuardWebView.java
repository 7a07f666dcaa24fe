/*
 * WebView that passes clicks, touches, key presses and drag events to the normal WebView handling
 * only while the owning widget's touchActive flag is set. Otherwise it returns false and leaves
 * them unhandled. It copies every scroll position into the owner. applyBackground tints the view
 * with the owner's style colour and background alpha.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Color;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.widget.draw.GaugeRenderer;

public final class TouchGuardWebView extends WebView {
    public final WWebView owner;

    public TouchGuardWebView(WWebView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final boolean performClick() {
        if (owner.touchActive)
            return super.performClick();
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // When touch is off, the event is not consumed, so the enclosing layout can handle it
        // instead.
        if (owner.touchActive)
            return super.onTouchEvent(event);
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (owner.touchActive)
            return super.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (owner.touchActive)
            return super.onKeyUp(keyCode, event);
        return false;
    }

    @Override
    public final boolean onDragEvent(DragEvent event) {
        if (owner.touchActive)
            return super.onDragEvent(event);
        return false;
    }

    /**
     * Remembers the current scroll position in the owning widget.
     */
    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The horizontal offset l is stored in savedWidth and the vertical offset t in
        // savedHeight.
        owner.savedWidth = l;
        owner.savedHeight = t;
    }

    public final void applyBackground() {
        WWebView owner = this.owner;
        // When the transparency is 0, nothing changes and any earlier background stays in place.
        if (owner.getBackgroundTransparecy() != 0) {
            int targetColor;
            GaugeRenderer gaugeController = owner.style;
            if (gaugeController != null) {
                targetColor = gaugeController.colorPrimary;
            } else {
                // With no style, the tint falls back to white; only its RGB channels are used.
                targetColor = 0xFFFFFFFF; // WHITE
            }

            // The alpha is replaced by the owner's background alpha: colour 0xFF3366CC with alpha
            // 128 becomes 0x803366CC.
            int backgroundColor = Color.argb(
                    owner.getBackgroundAlpha(),
                    Color.red(targetColor),
                    Color.green(targetColor),
                    Color.blue(targetColor));
            View webView = owner.webView;
            // The field is null after a render-process crash, because WebPageClient clears it
            // then.
            if (webView != null) {
                webView.setBackgroundColor(backgroundColor);
            }
        }
    }
}
