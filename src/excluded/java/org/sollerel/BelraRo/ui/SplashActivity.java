/*
 * Shows a splash screen with a grid of advert images for two seconds, then opens MainActivity and
 * finishes. onCreate sizes the grid from the screen orientation, fills it with dated "normal"
 * adverts taken in order from a weighted list, and schedules the launch. A tap or back press
 * cancels the timer and launches at once, and onDestroy drops any pending launch.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.advert.AdvertApi;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Log;

public class SplashActivity extends BaseActivity {

    /**
     * Grid size and cell padding, set by computeGridSize and read by populateAds and addAdView.
     */
    private int rowCount;
    private int columnCount;
    private int horizontalPadding;
    private int verticalPadding;

    private final Handler handler = new Handler();

    /**
     * Shared by the timer and onBackPressed, so the timer's copy is removed before any manual run
     * to avoid a second launch.
     */
    private final Runnable launchMainRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Padding is one eighth of a cell's share of the screen. For example, a 1080 px portrait width
     * over 3 columns gives 1080 / 24 = 45 px, and a 1920 px landscape width over 5 columns gives
     * 1920 / 40 = 48 px.
     */
    private void computeGridSize() {
        boolean isPortrait = false;
        int screenWidthPx = AppConfig.ScreenMetrics.widthPx;
        int screenHeightPx = AppConfig.ScreenMetrics.heightPx;
        String displayOrientation = AppConfig.getDisplayOrientation();
        int configurationOrientation = getResources().getConfiguration().orientation;

        if (configurationOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        } else if (displayOrientation.equals("LANDSCAPE") || displayOrientation.equals("REVERSE_LANDSCAPE")) {
            isPortrait = false;
            screenWidthPx = AppConfig.ScreenMetrics.heightPx;
            screenHeightPx = AppConfig.ScreenMetrics.widthPx;
        } else {
            isPortrait = true;
        }

        // Portrait uses a 3 by 3 grid and landscape uses 2 rows by 5 columns.
        rowCount = isPortrait ? 3 : 2;
        columnCount = isPortrait ? 3 : 5;
        horizontalPadding = screenWidthPx / (8 * columnCount);
        verticalPadding = screenHeightPx / (8 * rowCount);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.init(this);
        setContentView(R.layout.splash);
        // Must run before populateAds, whose loops depend on rowCount and columnCount.
        computeGridSize();
        findViewById(R.id.splash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        populateAds();
        // Launches the main screen after 2000 ms unless a tap or back press does so first.
        handler.postDelayed(launchMainRunnable, 2000);
    }

    private void populateAds() {
        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ads);
        boolean anyAddFound = false;
        // One iterator feeds every cell in order, so each advert is placed at most once.
        ArrayList<AdvertApi.Advert> adverts = AdvertApi.Companion.chooseWeightedAdverts(AppConfig.getAdvertCacheDir((Context) this));
        GregorianCalendar today = new GregorianCalendar();
        Iterator<AdvertApi.Advert> availableAdverts = adverts.iterator();

        for (int r = 0; r < rowCount; r++) {
            LinearLayout row = new LinearLayout(this);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            // Height 0 with weight 1 makes the rows share the height equally.
            adsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            boolean anyAddInRowFound = false;
            for (int c = 0; c < columnCount; c++) {
                // skip adverts whose image cannot be decoded; a null advert adds an empty cell
                while (true) {
                    // The loop repeats only when addAdView fails to decode the image. A null
                    // advert always yields an empty cell, so the loop ends once the iterator runs
                    // out.
                    AdvertApi.Advert advert = nextValidAdvert(availableAdverts, today);
                    if (advert != null) {
                        anyAddInRowFound = true;
                        anyAddFound = true;
                    }

                    if (addAdView(row, advert)) {
                        break;
                    }
                }
            }

            if (!anyAddInRowFound) {
                // INVISIBLE keeps the empty row's space, so the other rows keep their size.
                row.setVisibility(View.INVISIBLE);
            }
        }

        if (!anyAddFound) {
            // GONE removes the whole ad area when no advert was shown.
            adsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Consumes adverts until one is in the "normal" category and today lies within its start and
     * end, both inclusive. Returns null once none are left.
     */
    AdvertApi.Advert nextValidAdvert(Iterator<AdvertApi.Advert> adverts, GregorianCalendar today) {
        while (adverts.hasNext()) {
            AdvertApi.Advert advert = adverts.next();
            if (!today.before(advert.start) && !today.after(advert.end) && advert.category.equals("normal")) {
                return advert;
            }
        }

        return null;
    }

    private boolean addAdView(LinearLayout layout, AdvertApi.Advert advert) {
        ImageView ad = new ImageView(this);

        ad.setBackgroundColor(0xFFFFFFFF);
        ad.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        if (advert != null) {
            Bitmap bm = BitmapFactory.decodeByteArray(advert.image, 0, advert.image.length);
            if (bm == null) {
                Log.warning("Splash", "Could not decode file " + advert.id);
                // Returns without adding a view, so the caller fills this cell with the next
                // advert.
                return false;
            }

            ad.setImageBitmap(bm);
            ad.setContentDescription(advert.altText);
            ad.setAdjustViewBounds(true);
        }

        // Width 0 with weight 1 gives every cell in the row the same width.
        layout.addView(ad, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                1));
        return true;
    }

    @Override
    public void onBackPressed() {
        // Cancels the pending timed launch before launching now.
        handler.removeCallbacks(launchMainRunnable);
        launchMainRunnable.run();
    }

    @Override
    protected void onDestroy() {
        // Clears every pending callback so no launch runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
