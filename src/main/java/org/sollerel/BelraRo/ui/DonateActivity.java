/*
 * Runs the donation screen as a small state machine driven by setState. It connects to Google Play
 * Billing (state 1), then queries five donation products (2), shows one buy button per product
 * (3), and shows the purchased container once a purchase is handled (4). Failures go to an error
 * message (5), and onStop moves to 6. Billing callbacks come back through runOnUiThread before
 * they touch state, and the state field makes late product results be ignored.
 */
package org.sollerel.BelraRo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui.clicks.ViewClickHandler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

public class DonateActivity extends BaseActivity implements PurchasesUpdatedListener {
    public static final int DEFAULT_STATE = 0;
    public BillingClient billingClient;
    public LinearLayout productsContainer;
    public int state;
    public String context;
    public String errorText;
    public final ArrayList skuList = new ArrayList();

    /**
     * Entering state 2 also starts the product query, so it must follow a successful connection;
     * every call then redraws which sections are visible for the new state.
     */
    public final void setState(int newState) {
        this.state = newState;
        if (newState == 2) {
            ArrayList skuList = new ArrayList();
            skuList.add("donate2");
            skuList.add("donate5");
            skuList.add("donate10");
            skuList.add("donate20");
            skuList.add("donate35");
            ArrayList skuListCopy = new ArrayList(skuList);
            // Query the in-app donation products; failures are reported to the callback
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuListCopy).setType("inapp").build(),
                    (result, details) -> runOnUiThread(() -> onSkuDetails(result, details)));
        }

        // The intro texts and the notice stay visible in every state except the purchased one.
        findViewById(R.id.introduction).setVisibility(this.state != 4 ? View.VISIBLE : View.GONE);
        findViewById(R.id.introduction2).setVisibility(this.state != 4 ? View.VISIBLE : View.GONE);
        findViewById(R.id.googleNotice).setVisibility(this.state != 4 ? View.VISIBLE : View.GONE);
        View connecting = findViewById(R.id.connecting);
        int i = this.state;
        // The connecting indicator covers both the connection step and the product query.
        connecting.setVisibility((i == 1 || i == 2) ? View.VISIBLE : View.GONE);
        findViewById(R.id.errorMessage).setVisibility(this.state == 5 ? View.VISIBLE : View.GONE);
        this.productsContainer.setVisibility(this.state == 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.containerPurchased).setVisibility(this.state == 4 ? View.VISIBLE : View.GONE);
        // Only the error state fills in the message, using the errorText that logBillingError set
        // just before.
        if (this.state == 5) {
            TextView tvError = (TextView) findViewById(R.id.errorMessage);
            tvError.setText(this.errorText);
            tvError.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.errorMessage).setVisibility(View.GONE);
        }
    }

    /** The donation products: a button each (ViewClickHandler kind 11 buys it), or the error. */
    public final void onSkuDetails(BillingResult result, List<SkuDetails> details) {
        // Results that arrive after the state has moved on, for example after onStop set 6, are
        // dropped.
        if (this.state != 2)
            return;
        // An empty product list is treated like a failed query.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
            logBillingError(result, "querySkuDetails");
            setState(5);
            return;
        }
        // Old buttons are cleared first, so a repeated result doesn't add duplicates.
        this.productsContainer.removeAllViews();
        for (SkuDetails sku : details) {
            Button b = new Button(this);
            b.setText(sku.getTitle() + "  " + sku.getPrice());
            b.setOnClickListener(new ViewClickHandler(this, 11, sku));
            this.productsContainer.addView(b);
        }
        setState(3);
    }

    public final void logBillingError(BillingResult result, String where) {
        Logger.logErrorTagged("donate", String.format("%s: %d, %s", where, Integer.valueOf(result.getResponseCode()), result.getDebugMessage()));
        // Code 3 is BILLING_UNAVAILABLE and gets the notice text; every other code gets the
        // network error text.
        if (result.getResponseCode() == 3) {
            this.errorText = getString(R.string.donateGoogleNotice);
        } else {
            this.errorText = getString(R.string.donateNetworkError);
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // ProActivity decides whether the purchase succeeded, using the client and the context
        // extra, and only a true result switches to the purchased state.
        if (ProActivity.handlePurchases(result, purchases, billingClient, context)) {
            setState(4);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppConfig.initActivity(this);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.donateTitle);
            // Use the home icon as the up indicator
            ab.setHomeAsUpIndicator(R.drawable.actionbar_home);
            ab.show();
            ab.setDisplayHomeAsUpEnabled(true);
        }
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle leaves context null.
        this.context = extras == null ? null : extras.getString("context");
        setContentView(R.layout.donate);
        Button btnPro = (Button) findViewById(R.id.btnPro);
        String str = this.context;
        // The Pro button is made visible only when a non-empty context was passed in; otherwise it
        // keeps its layout visibility.
        if (!(str == null || str.isEmpty())) {
            btnPro.setVisibility(View.VISIBLE);
        }
        btnPro.setOnClickListener(new DonateButtonListener(this, 0));
        this.productsContainer = (LinearLayout) findViewById(R.id.listProducts);
        findViewById(R.id.btnClose).setOnClickListener(new DonateButtonListener(this, 1));
        // The field starts at 0, and setState(1) shows the connecting indicator before the
        // connection starts.
        this.state = 0;
        setState(1);
        // This activity is the purchase listener, so purchase results arrive in
        // onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                runOnUiThread(() -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setState(2);
                    } else {
                        logBillingError(result, "startConnection");
                        setState(5);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                runOnUiThread(() -> {
                    // A disconnect counts as an error only while connecting or loading products,
                    // and is ignored once products or the purchased view are shown.
                    if (state == 1 || state == 2)
                        setState(5);
                });
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 16908332 is android.R.id.home, the up arrow enabled in onCreate.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public final void onStop() {
        // State 6 hides the connecting, product, error and purchased sections and makes pending
        // product results be ignored.
        setState(6);
        super.onStop();
    }
}
