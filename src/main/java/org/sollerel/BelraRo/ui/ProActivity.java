package org.sollerel.BelraRo.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import androidx.lifecycle.ViewModelProvider;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.DispatchRunnable;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.DBPayments;
import org.sollerel.BelraRo.util.Logger;

/**
 * The Pro screen: whether Pro is active and until when (AppConfig.checkPro, from the secure store
 * filled by the pro sync), and the handling of Play purchases (also used by DonateActivity).
 */
public class ProActivity extends BaseActivity {

    /**
     * Purchases reported by Play: each purchased one not yet acknowledged is stored in the local
     * Payments table (synchronized with the server later), then acknowledged. Returns true when
     * the answer is OK and holds at least one purchased item. Nothing here grants Pro.
     * purchaseContext names the screen the purchase was made from (stored with the payment).
     */
    public static boolean handlePurchases(BillingResult result, List<Purchase> purchases, BillingClient client, String purchaseContext) {
        // A non-OK answer or a null list only logs the code and returns false.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Logger.logInfoTagged("billing", "purchases: " + result.getResponseCode() + ", " + result.getDebugMessage());
            return false;
        }
        boolean purchased = false;
        for (Purchase p : purchases) {
            // Only purchased items count. Pending ones are neither stored nor acknowledged.
            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;
            purchased = true;
            // Acknowledged purchases still count as purchased but are not stored again.
            if (p.isAcknowledged())
                continue;
            // One payment row per product of the purchase, all with the same order id and token.
            // Example: "donate5" is stored as 500 cents.
            for (String product : p.getProducts())
                DBPayments.insertPayment(AppConfig.getContext(), product, priceEurCent(product), p.getPurchaseTime(),
                        p.getOrderId(), p.getPurchaseToken(), purchaseContext);
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(p.getPurchaseToken())
                    .build();
            // The acknowledgement is asynchronous, and its result is only logged.
            client.acknowledgePurchase(params, r -> Logger.logInfoTagged("billing",
                    "acknowledge: " + r.getResponseCode() + ", " + r.getDebugMessage()));
        }
        // One sync after the loop, also when every purchase was already acknowledged.
        if (purchased)
            DBPayments.syncPayments(AppConfig.getContext());
        return purchased;
    }

    /** Price in euro cents of a donation product ("donate5" is 5 euro); 0 for other products. */
    public static int priceEurCent(String productId) {
        if (productId != null && productId.startsWith("donate")) {
            try {
                // "donate10" gives 1000. A suffix that is not a number, or no suffix ("donate"),
                // throws and gives 0.
                return Integer.parseInt(productId.substring(6)) * 100;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public TextView statusView;
    public TextView accountView;
    public ProViewModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.proTitle);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels. Example: density 2.625 gives 42.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        statusView = new TextView(this);
        layout.addView(statusView);
        accountView = new TextView(this);
        layout.addView(accountView);
        setContentView(layout);
        // the account's Pro status from the sync server (DispatchRunnable kind 7), shown as it answers
        model = new ViewModelProvider(this).get(ProViewModel.class);
        // The observer is tied to this activity's lifecycle. An error answer shows the error text,
        // otherwise the user name.
        model.accountInfo.observe(this, m -> accountView.setText(m.isError() ? m.error : m.result.username));
        // The request runs on its own thread, and its answer arrives through accountInfo.
        new Thread(new DispatchRunnable(7, model)).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read in onResume, so the status is current when the pilot returns from a purchase.
        statusView.setText(AppConfig.checkPro(false) ? AppConfig.proUpToLabel() : getString(R.string.proNotActive));
    }
}
