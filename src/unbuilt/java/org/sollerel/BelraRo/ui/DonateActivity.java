package org.sollerel.BelraRo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.s3_2;

import billing.BillingHelper;

import billinglog.LogEvents;

import billingtask.SkuQueryTask;

import callbacks.MultiCallback;

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.j_2;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

import tasks.TaskWaypoints;

public class DonateActivity extends BaseActivity implements g_2 {
    public static final int DEFAULT_STATE = 0;
    public com.android.billingclient.api.a_2 billingClient;
    public LinearLayout productsContainer;
    public int state;
    public String context;
    public String errorText;
    public final ArrayList skuList = new ArrayList();

    public final void setState(int newState) {
        this.state = newState;
        if (newState == 2) {
            ArrayList skuList = new ArrayList();
            skuList.add("donate2");
            skuList.add("donate5");
            skuList.add("donate10");
            skuList.add("donate20");
            skuList.add("donate35");
            BillingHelper params = new BillingHelper();
            ArrayList skuListCopy = new ArrayList(skuList);
            params.skuList = skuListCopy;
            params.skuType = "inapp";

            com.android.billingclient.api.a_2 client = billingClient;
            MultiCallback skuDetailsParams = new MultiCallback(29, this);

            // Query the in-app donation products; failures are reported to the callback
            if (!client.a()) {
                BillingHelper logger = client.f;
                e_2 result = j_2.h;
                logger.log(LogEvents.create(2, 8, result));
                skuDetailsParams.i(result, null);

            } else if (TextUtils.isEmpty("inapp")) {
                com.google.android.gms.internal.play_billing.n_2.e("BillingClient",
                        "Please fix the input params. SKU type can't be empty.");
                BillingHelper logger = client.f;
                e_2 result = j_2.d;
                logger.log(LogEvents.create(49, 8, result));
                skuDetailsParams.i(result, null);
            } else if (client.h(new SkuQueryTask(client, "inapp", skuListCopy, skuDetailsParams), 30000L,
                    new android.support.v4.media.g_2(client, skuDetailsParams, 9), client.d()) == null) {
                e_2 result = client.f();
                client.f.log(LogEvents.create(25, 8, result));
                skuDetailsParams.i(result, null);
            }
        }

        findViewById(R.id.introduction).setVisibility(this.state != 4 ? View.VISIBLE : View.GONE);
        findViewById(R.id.introduction2).setVisibility(this.state != 4 ? View.VISIBLE : View.GONE);
        findViewById(R.id.googleNotice).setVisibility(this.state != 4 ? View.VISIBLE : View.GONE);
        View connecting = findViewById(R.id.connecting);
        int i = this.state;
        connecting.setVisibility((i == 1 || i == 2) ? View.VISIBLE : View.GONE);
        findViewById(R.id.errorMessage).setVisibility(this.state == 5 ? View.VISIBLE : View.GONE);
        this.productsContainer.setVisibility(this.state == 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.containerPurchased).setVisibility(this.state == 4 ? View.VISIBLE : View.GONE);
        if (this.state == 5) {
            TextView tvError = (TextView) findViewById(R.id.errorMessage);
            tvError.setText(this.errorText);
            tvError.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.errorMessage).setVisibility(View.GONE);
        }
    }

    public final void logBillingError(e_2 result, String where) {
        Logger.logErrorTagged("donate", String.format("%s: %d, %s", where, Integer.valueOf(result.b), result.c));
        if (result.b == 3) {
            this.errorText = getString(R.string.donateGoogleNotice);
        } else {
            this.errorText = getString(R.string.donateNetworkError);
        }
    }

    @Override
    public final void b(e_2 result, List purchases) {
        if (ProActivity.handlePurchases(result, purchases, billingClient, context)) {
            setState(4);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppConfig.initActivity(this);
        androidx.appcompat.app.y0_2 ab = y();
        if (ab != null) {
            ab.i(R.string.donateTitle);
            // Use the home icon as the up indicator
            s3_2 toolbar = (s3_2) ab.e;
            toolbar.d_3 = okio.s_2.d(toolbar.a.getContext(), R.drawable.actionbar_home);
            toolbar.b();
            ab.h();
            ab.e(true);
        }
        Bundle extras = getIntent().getExtras();
        this.context = extras == null ? null : extras.getString("context");
        setContentView(R.layout.donate);
        Button btnPro = (Button) findViewById(R.id.btnPro);
        String str = this.context;
        if (!(str == null || str.isEmpty())) {
            btnPro.setVisibility(View.VISIBLE);
        }
        btnPro.setOnClickListener(new DonateButtonListener(this, 0));
        this.productsContainer = (LinearLayout) findViewById(R.id.listProducts);
        findViewById(R.id.btnClose).setOnClickListener(new DonateButtonListener(this, 1));
        this.state = 0;
        setState(1);
        this.billingClient = new com.android.billingclient.api.a_2(this, this);
        this.billingClient.c(new TaskWaypoints(13, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public final void onStop() {
        setState(6);
        super.onStop();
    }
}
