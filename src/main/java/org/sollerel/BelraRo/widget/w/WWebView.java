/*
 * Hosts a web page inside a widget and keeps it loaded with the position-aware URL from the
 * settings. loadUrl fills ${lat}, ${lng}, ${hdg}, ${spd} and ${alt} from the current location,
 * then schedules refreshRunnable to repeat the load when an interval is set. onPrepare pauses the
 * page and cancels that timer, and onInit resumes it, either reloading at once or waiting for the
 * rest of the interval. A touch turns on interactive mode and shows a save button, which stores
 * the current zoom. createDefaultSettings must run before loadUrl, onInit or onLoaded, because
 * they read the setting fields it assigns.
 */
package org.sollerel.BelraRo.widget.w;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import geodesy.LonLat;
import app.widget.draw.GaugeRenderer;
import app.widget.settings.CheckBoxSetting;
import app.widget.settings.ContactSetting;
import app.widget.settings.InitialScaleSetting;
import app.widget.settings.ScrollSettings;
import app.widget.settings.TimeIntervalSetting;
import app.widget.settings.UrlWidget;

import org.sollerel.BelraRo.DispatchRunnable;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.ui.ExitPanModeEvent;
import org.sollerel.BelraRo.ui.SavePageEvent;
import androidx.core.content.ContextCompat;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.BaseWidget;
import org.sollerel.BelraRo.widget.InteractionMode;
import org.sollerel.BelraRo.widget.WidgetItem;
import org.sollerel.BelraRo.widget.WidgetUpdateListener;

public class WWebView extends BaseWidget implements WidgetUpdateListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Posted with postDelayed to repeat a load after the refresh interval; onPrepare removes it so
     * no reload fires while the widget is paused.
     */
    public final DispatchRunnable refreshRunnable = new DispatchRunnable(12, this);

    public final TextView crashMessage;
    public final ProgressBar progressBar;
    public final Button saveButton;
    public final RelativeLayout saveButtonContainer;
    public TouchGuardWebView webView;

    public UrlWidget urlSetting;
    public InitialScaleSetting initialScaleSetting;
    public TimeIntervalSetting refreshSetting;
    public ScrollSettings pageSetting;
    public CheckBoxSetting gpsSetting;
    public ContactSetting saveButtonPosSetting;

    public int savedWidth;
    public int savedHeight;

    /**
     * Whether a load has started since creation or since the last URL change; onInit loads at once
     * while this is false.
     */
    public boolean loaded = false;
    public boolean touchActive = false;
    /**
     * Time from SystemClock.elapsedRealtime at the last load, in milliseconds; onInit uses it to
     * work out how much of the refresh interval is left.
     */
    public long lastLoadTime = 0;
    /**
     * Zoom factor that saveAndClose turns into a percentage for the initial-scale setting.
     */
    public float zoomScale = 0;

    @Override
    public int getLongButtonHelp() {
        return R.string.wWebViewHoldForRefresh;
    }

    @Override
    public InteractionMode getInteractivity() {
        return InteractionMode.INTER_TOUCHABLE_CLICK_LONG;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void createWebView() {
        // Hides the crash message in case this runs again to replace a web view.
        this.crashMessage.setVisibility(GONE);
        // If the widget's own context cannot supply a needed resource, the web view is built again
        // on the application context.
        try {
            this.webView = new TouchGuardWebView(this, getContext());
        } catch (Resources.NotFoundException e) {
            // Retry with the application context
            this.webView = new TouchGuardWebView(this, getContext().getApplicationContext());
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(layoutParams);
        this.webView.setWebViewClient(new WebPageClient(this));
        // Built-in zoom stays on so pinch zoom works, while display zoom controls are switched off
        // to hide the on-screen buttons.
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        this.webView.setWebChromeClient(new WebChromeHandler());
        // Index 0 puts the page below the progress bar, crash message and save button, so those
        // draw on top of it.
        this.addView(this.webView, 0);
    }

    public void loadUrl() {
        String url = this.urlSetting.url;
        // Location is read only when a placeholder is present, so a plain URL is used unchanged.
        if (containsVariables(url)) {
            SensorsLocation location = info.getLocation();
            // With no current location these stay as the literal text "null", and the coordinates
            // come from info.lastSaved.source instead.
            String hdg = "null";
            String spd = "null";
            String alt = "null";
            LonLat lastCoord;
            if (location != null) {
                hdg = String.format(Locale.US, "%f", location.getHeading());
                spd = String.format(Locale.US, "%f", location.speedGps);
                alt = String.format(Locale.US, "%f", location.altGps);
                lastCoord = location.coord;
            } else {
                lastCoord = info.lastSaved.source;
            }
            // Locale.US keeps a dot as the decimal separator whatever the device locale, so
            // latitude 48.5 becomes "48.500000".
            String lat = String.format(Locale.US, "%f", lastCoord.lat);
            String lng = String.format(Locale.US, "%f", lastCoord.lon);
            url = url.replace("${lng}", lng)
                    .replace("${lat}", lat)
                    .replace("${hdg}", hdg)
                    .replace("${spd}", spd)
                    .replace("${alt}", alt);
        }
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            url = "http://" + url;
        }
        Logger.logInfoTagged("webview", "Loading: " + url);
        if (this.webView != null) {
            // When the URL matches the one already shown, reload is used so the same page is
            // fetched again.
            if (!url.equals(this.webView.getOriginalUrl()))
                this.webView.loadUrl(url);
            else
                this.webView.reload();
            lastLoadTime = SystemClock.elapsedRealtime();
            loaded = true;
            // A value of 0 means no automatic refresh; other values are in milliseconds, as
            // postDelayed expects.
            if (refreshSetting.value > 0) {
                this.postDelayed(refreshRunnable, refreshSetting.value);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WWebView(Context context) {
        super(context, 10, 10);

        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        // Converts 128 dp to pixels; for example, at density 2.0 the spinner is 256 px square.
        final int size = (int) (128.0f * getResources().getDisplayMetrics().density);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        LinearLayout progressLayout = new LinearLayout(getContext());
        addView(progressLayout);
        progressLayout.addView(progressBar);

        crashMessage = new TextView(getContext());
        crashMessage.setText(R.string.wWebViewCrashed);
        crashMessage.setPadding(10, 10, 10, 10);
        crashMessage.setVisibility(GONE);
        crashMessage.setTypeface(null, Typeface.BOLD);
        addView(crashMessage);

        createWebView();

        this.saveButton = new Button(getContext());
        this.saveButtonContainer = new RelativeLayout(getContext());
    }

    @Override
    public void drawBackground(Canvas canvas) {
    }

    @Override
    public boolean isFixedSize() {
        return true;
    }

    @Override
    public int onTouch(MotionEvent event) {
        // Enter interactive mode and show the save button
        touchActive = true;
        // Returns 2 after showing the button; onStop undoes both changes.
        saveButtonContainer.setVisibility(VISIBLE);
        return 2;
    }

    public static boolean containsVariables(String url) {
        // Any one of the five placeholders is enough to turn on substitution in loadUrl.
        return url.contains("${lat}") || url.contains("${lng}") || url.contains("${hdg}") ||
                url.contains("${spd}") || url.contains("${alt}");
    }

    private RelativeLayout.LayoutParams getSaveButtonLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The button always sits at the bottom edge, and the setting picks its horizontal place;
        // name2 must hold a BottomAlignment for this cast.
        switch ((BottomAlignment) saveButtonPosSetting.name2) {
            case BOT_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case BOT_CENTER:
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case BOT_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        return layoutParams;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // In interactive mode the style's labelStep drawable is stretched over the whole widget
        // before the normal drawing.
        if (touchActive) {
            final Drawable d = ContextCompat.getDrawable(getContext(), this.style.labelStep);
            if (d != null) {
                d.setBounds(0, 0, getWidth(), getHeight());
                d.draw(canvas);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onStop()
    {
        touchActive = false;
        saveButtonContainer.setVisibility(GONE);
        // Redraws so the interactive-mode drawable from onDraw is removed.
        this.invalidate();
    }

    @Override
    public void onPrepare() {
        if (this.webView != null) {
            this.webView.onPause();
        }
        this.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onInit() {
        if (this.webView != null) {
            this.webView.onResume();
            if (!loaded) {
                loadUrl();
            } else if (refreshSetting.value > 0) {
                // Example: last load at 100000, interval 300000, now 250000 gives 150000 ms to
                // wait; at 450000 the result is negative and the page loads at once.
                long untilRefresh = lastLoadTime + refreshSetting.value - SystemClock.elapsedRealtime();
                if (untilRefresh > 0) {
                    this.postDelayed(refreshRunnable, untilRefresh);
                } else {
                    loadUrl();
                }
            }
        }
    }

    @Override
    public void setStyle(GaugeRenderer _style) {
        this.style = _style;
        if (this.webView != null) {
            // The web view's background follows the newly set style.
            this.webView.applyBackground();
        }
    }

    @Override
    public ArrayList createDefaultSettings() {
        ArrayList settings = createSettings(true);

        settings.add(urlSetting = new UrlWidget());
        settings.add(initialScaleSetting = new InitialScaleSetting());

        // Intervals are in milliseconds, from 5 minutes to 30 minutes; developer mode also offers
        // 5, 10 and 60 seconds, and 0 turns refresh off.
        int[] autoRefreshValues = AppConfig.isDevMode() ?
                new int[]{0, 5000, 10000, 60000, 300000, 600000, 900000, 1200000, 1800000} :
                new int[]{0, 300000, 600000, 900000, 1200000, 1800000};
        settings.add(refreshSetting = new TimeIntervalSetting(
                R.string.widgetSettingsWebViewRefresh,
                0,
                "refreshInterval",
                autoRefreshValues
        ));
        settings.add(pageSetting = new ScrollSettings());
        settings.add(gpsSetting = new CheckBoxSetting(R.string.widgetSettingsWebViewAllowGps, 0, "allowGsp", false));
        settings.add(saveButtonPosSetting = new ContactSetting("saveButtonPos", R.string.widgetSettingsWebViewSaveButtonPosition, 0,
                new int[] {R.string.widgetSettingsWebViewSaveButtonPositionBotLeft, R.string.widgetSettingsWebViewSaveButtonPositionBotCenter, R.string.widgetSettingsWebViewSaveButtonPositionBotRight},
                BottomAlignment.BOT_RIGHT));

        settings.add(new WebSettingsWidget(this));
        
        // Registers this widget so onChanged runs when the URL or the button position changes.
        saveButtonPosSetting.listener = this;
        urlSetting.listener = this;

        return settings;
    }

    @Override
    public void onLoaded() {
        if (this.webView != null) {
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.setInitialScale(initialScaleSetting.scale);
            // A scale of 0 lets the page fit the view in overview mode; any other value is applied
            // as an initial scale in percent.
            this.webView.getSettings().setLoadWithOverviewMode(initialScaleSetting.scale == 0);
            this.webView.getSettings().setGeolocationEnabled(gpsSetting.checked);
        }
        this.saveButton.setText(R.string.dlgSave);
        this.saveButton.setOnClickListener((view) -> saveAndClose());
        this.saveButton.setLayoutParams(getSaveButtonLayoutParams());
        // 10 dp of padding rounded to whole pixels; for example, at density 1.5 it is 15.5, stored
        // as 15.
        final int padding = (int) (10.0f * getResources().getDisplayMetrics().density + 0.5f);
        this.saveButtonContainer.setPadding(padding, padding, padding, padding);
        this.saveButtonContainer.addView(this.saveButton);
        this.saveButtonContainer.setVisibility(GONE);
        // Added after the web view, so the button container draws above the page.
        addView(this.saveButtonContainer);
    }

    public void saveAndClose() {
        // The factor is truncated to a whole percentage; for example, a zoom of 1.257 is stored as
        // 125.
        this.initialScaleSetting.scale = (int) (zoomScale * 100);
        this.initialScaleSetting.save();
        // The save event is posted before the event that leaves pan mode.
        EventBus.getDefault().post(new SavePageEvent());
        EventBus.getDefault().post(new ExitPanModeEvent());
        Toast.makeText(getContext(), R.string.wWebViewSavedToast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChanged(WidgetItem item) {
        if (item == urlSetting) {
            // A new URL clears the stored zoom and scroll position and marks the page as not
            // loaded, so the next onInit loads it fresh.
            loaded = false;
            this.initialScaleSetting.scale = 0;
            this.initialScaleSetting.save();
            this.pageSetting.first = 0;
            this.pageSetting.second = 0;
        }
        if (item == saveButtonPosSetting) {
            this.saveButton.setLayoutParams(getSaveButtonLayoutParams());
            this.saveButtonContainer.invalidate();
        }
    }

    @Override
    public void onUpdate() {
        // Builds a new web view only if none exists, then always loads the URL.
        if (this.webView == null) {
            createWebView();
        }
        loadUrl();
    }
}
