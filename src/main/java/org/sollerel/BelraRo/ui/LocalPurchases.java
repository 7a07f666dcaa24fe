package org.sollerel.BelraRo.ui;

import java.util.Collections;
import java.util.List;

import com.android.billingclient.api.Purchase;

/**
 * The Play purchases known to the program when Play gives no answer: none. ProViewModel.proStatus
 * gets it after 10 s without a Play connection (DeviceWorker kind 8); it grants nothing.
 */
public final class LocalPurchases {
    /**
     * Always empty, so nothing can be granted from it.
     */
    public final List<Purchase> purchases = Collections.emptyList();

    @Override
    public String toString() {
        return "LocalPurchases(no purchases)";
    }
}
