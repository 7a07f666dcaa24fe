/*
 * Stores in-app purchases in a local Payments table and pushes unsent ones to a payments server.
 * insertPayment writes a row with IsSynchronized 0 and notifies PaymentStatus. syncPayments starts
 * an AsyncTask that loads those rows and posts them with the user identity. On a success reply,
 * the task flags the rows as synchronized and notifies PaymentStatus again. Each database method
 * opens its own helper, closes the database in finally, and logs SQLException instead of throwing
 * it, while purchase times are stored in seconds and handed out in milliseconds.
 */
package org.sollerel.BelraRo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.airspace.webservice.AirwebDbHelper;
import org.sollerel.BelraRo.rest.HttpClientFactory;
import org.sollerel.BelraRo.rest.apis.PaymentsApi;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DBPayments {

    /**
     * Request body for PaymentsApi.syncPayments, converted to JSON by Gson.
     */
    public static class SyncRequest implements DontObfuscate {
        SystemInfo.UserIdentity user;
        ArrayList<Payment> payments;
    }

    /**
     * Only this flag is read from the server's reply.
     */
    public static class SyncResponse implements DontObfuscate {
        boolean success;
    }

    public static class Payment implements DontObfuscate {
        /**
         * Local row Id, used to flag exactly this row after a successful sync.
         */
        long id;
        /**
         * Milliseconds once loaded, although the column holds seconds.
         */
        long purchaseTime;
        int priceEurCent;
        String productId;
        String orderId;
        String purchaseToken;
        String purchaseContext;
        /**
         * Always false for rows from loadUnsyncedPayments; logAllPayments reads it from the
         * column.
         */
        boolean isSynchronized;


        @Override
        public String toString() {
            return "Payment{" +
                    "id=" + id +
                    ", purchaseTime=" + purchaseTime +
                    ", priceEurCent=" + priceEurCent +
                    ", productId='" + productId + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", purchaseToken='" + purchaseToken + '\'' +
                    ", purchaseContext='" + purchaseContext + '\'' +
                    ", isSynchronized=" + isSynchronized +
                    '}';
        }
    }

    /**
     * Inserts payment on local db
     *
     * @param purchaseTime   Unix timestamp - in seconds
     */
    static public void insertPayment(Context context, String productId, int priceEurCent, long purchaseTime, String orderId, String purchaseToken, String purchaseContex) {
        SQLiteDatabase db = null;
        try {
            db = new AirwebDbHelper(AppConfig.getContext(), 1).getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("ProductId", productId);
            cv.put("PurchaseTime", purchaseTime);
            cv.put("PriceEurCent", priceEurCent);
            cv.put("OrderId", orderId);
            cv.put("PurchaseToken", purchaseToken);
            cv.put("PurchaseContext", purchaseContex);
            // New rows start unsynchronized, so the next syncPayments picks them up.
            cv.put("IsSynchronized", 0);

            db.insertOrThrow("Payments", null, cv);

            // Reached only after a successful insert; a failed insert is logged and PaymentStatus
            // is not notified.
            PaymentStatus.onPaymentInserted();
        } catch (SQLException e) {
            Logger.logErrorWithException("DBPayments Cannot insert payment", e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Loads unsynchronized payments
     * @return Null if error occured, otherwise unsynched pyaments
     */
    static private ArrayList<Payment> loadUnsyncedPayments() {
        SQLiteDatabase db = null;
        try {
            db = new AirwebDbHelper(AppConfig.getContext(), 1).getReadableDatabase();

            // Selects only unsent rows, in ascending Id order.
            Cursor cc = db.query("Payments", new String[]{"Id", "PurchaseTime", "PriceEurCent", "ProductId", "OrderId", "PurchaseToken", "PurchaseContext"}, "IsSynchronized=0", null, null, null, "Id");
            // Steps onto the first row; with no rows the cursor is already after the last one, the
            // loop is skipped, and an empty list is returned.
            cc.moveToNext();
            ArrayList<Payment> ps = new ArrayList<>();
            while (!cc.isAfterLast()) {
                Payment p = new Payment();
                p.id = cc.getLong(cc.getColumnIndexOrThrow("Id"));
                // Converts seconds to milliseconds, for example 90 becomes 90000.
                p.purchaseTime = cc.getLong(cc.getColumnIndexOrThrow("PurchaseTime")) * 1000;
                p.priceEurCent = cc.getInt(cc.getColumnIndexOrThrow("PriceEurCent"));
                p.productId = cc.getString(cc.getColumnIndexOrThrow("ProductId"));
                p.orderId = cc.getString(cc.getColumnIndexOrThrow("OrderId"));
                p.purchaseToken = cc.getString(cc.getColumnIndexOrThrow("PurchaseToken"));
                p.purchaseContext = cc.getString(cc.getColumnIndexOrThrow("PurchaseContext"));
                p.isSynchronized = false;
                ps.add(p);
                Logger.logDebugTagged("Unsynced local payment", p.toString());
                cc.moveToNext();
            }
            cc.close();
            return ps;
        } catch (SQLException e) {
            Logger.logErrorWithException("DBPayments Cannot get unsynced payments", e);
            // Null signals a database error, as distinct from an empty list, which means nothing
            // is pending.
            return null;
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Writes every row, synchronized or not, to the debug log, using the given context for the
     * database.
     */
    static public void logAllPayments(Context context) {
        SQLiteDatabase db = null;
        try {
            db = new AirwebDbHelper(context, 1).getReadableDatabase();

            Cursor cc = db.query("Payments", new String[]{"Id", "PurchaseTime", "PriceEurCent", "ProductId", "OrderId", "PurchaseToken", "PurchaseContext", "IsSynchronized"}, null, null, null, null, "Id");
            cc.moveToNext();
            while (!cc.isAfterLast()) {
                Payment p = new Payment();
                p.id = cc.getLong(cc.getColumnIndexOrThrow("Id"));
                p.purchaseTime = cc.getLong(cc.getColumnIndexOrThrow("PurchaseTime")) * 1000;
                p.priceEurCent = cc.getInt(cc.getColumnIndexOrThrow("PriceEurCent"));
                p.productId = cc.getString(cc.getColumnIndexOrThrow("ProductId"));
                p.orderId = cc.getString(cc.getColumnIndexOrThrow("OrderId"));
                p.purchaseToken = cc.getString(cc.getColumnIndexOrThrow("PurchaseToken"));
                p.purchaseContext = cc.getString(cc.getColumnIndexOrThrow("PurchaseContext"));
                p.isSynchronized = cc.getInt(cc.getColumnIndexOrThrow("IsSynchronized")) != 0;
                Logger.logDebugTagged("LocalPayment", p.toString());
                cc.moveToNext();
            }
            cc.close();
        } catch (SQLException e) {
            Logger.logErrorWithException("DBPayments Cannot get all payments", e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Marks payments as already synced locally.
     *
     * @param payments
     */
    static private void markSynchronized(ArrayList<Payment> payments) {
        SQLiteDatabase db = null;
        try {
            db = new AirwebDbHelper(AppConfig.getContext(), 1).getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("IsSynchronized", 1);
            for (Payment p : payments) {
                // Each payment is flagged by its local Id in a separate update; an SQLException
                // stops the loop, and the rows not yet updated stay pending for the next sync.
                db.update("Payments", cv, "Id=" + p.id, null);
            }
        } catch (SQLException e) {
            Logger.logErrorWithException("DBPayments Cannot update payment",e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Returns at once; loading, sending and flagging all run in the task's background thread.
     */
    static public void syncPayments(Context context) {
        new SyncTask(context).execute();
    }

    private static class SyncTask extends AsyncTask<Void, Void, Void> {
        SyncRequest request;

        public SyncTask(Context context) {
            super();
            request = new SyncRequest();
            // The user identity is captured when the task is built, on the calling thread, while
            // payments are loaded later in the background.
            request.user = SystemInfo.getUserIdentity();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            request.payments = loadUnsyncedPayments();
            // Nothing is sent when loading failed (null) or when no rows are pending.
            if (request.payments != null && request.payments.size() > 0) {
                try {
                    PaymentsApi responsesApi = new Retrofit.Builder()
                            .client(HttpClientFactory.create())
                            .baseUrl(AppConfig.paymentsApiUrlSetting.getValue())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(PaymentsApi.class);
                    Response<SyncResponse> resp = responsesApi.syncPayments(request).execute();
                    Logger.logDebugTagged("SyncJob", String.format("Response from syncpayment: %s", resp));

                    // Rows are flagged only on a success reply; otherwise, or after any exception
                    // here, they stay pending and are sent again by the next sync.
                    if (resp.body().success) {
                        Logger.logInfo("Payment synchronized.");
                        // Flags exactly the rows that were sent, by their Ids, so payments
                        // inserted meanwhile stay unsynchronized.
                        markSynchronized(request.payments);
                        PaymentStatus.onPaymentsSynchronized();
                    } else {
                        Logger.logError("Error response from server - unsuccessful.");
                    }
                } catch (Exception e) {
                    Logger.logErrorWithException("Exception occurred: ",e);
                }
            }

            return null;
        }
    }
}
