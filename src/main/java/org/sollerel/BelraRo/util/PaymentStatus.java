package org.sollerel.BelraRo.util;

import java.util.concurrent.CopyOnWriteArrayList;

import org.sollerel.BelraRo.config.AppConfig;

/**
 * The state of the local payments (DBPayments): a new payment is sent to the sync server at once;
 * listeners (pro status screens) hear when payments were inserted or synchronized.
 */
public final class PaymentStatus {
    /**
     * Copy-on-write, so a listener may add or remove listeners while they are being notified.
     */
    public static final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
    /** Payments inserted and not yet confirmed by the server. */
    public static volatile int unsynchronized;

    private PaymentStatus() {
    }

    public static void onPaymentInserted() {
        // The count and the screens are updated before the sync is started.
        unsynchronized++;
        notifyListeners();
        DBPayments.syncPayments(AppConfig.getContext());
    }

    public static void onPaymentsSynchronized() {
        // Reset to 0 rather than decremented: one confirmation clears every pending payment.
        unsynchronized = 0;
        notifyListeners();
    }

    private static void notifyListeners() {
        for (Runnable l : listeners)
            l.run();
    }
}
