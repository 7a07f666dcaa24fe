/*
 * Retrofit calls for pro status sync and pro activation, used by UserAccount, plus the Gson
 * classes they send and receive. Both calls take the full Authorization header value, which
 * UserAccount builds as "Bearer " plus the cached token.
 */
package org.sollerel.BelraRo.rest.apis;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.UTCTimeAdapter;

import retrofit2.http.POST;

public interface SyncApi {
    @GET("sync")
    retrofit2.Call<SyncApi.Response> getSync(@Header("Authorization") String bearerAuthorization);

    @POST("proEnable2")
    retrofit2.Call<EnablePro> enablePro(@Header("Authorization") String bearerAuthorization,
                                       @Body ArrayList<Purchase> valid_purchases);

    /**
     * One purchase, holding a token and a product. Its toString is what enableProPurchases writes
     * to the debug log.
     */
    class Purchase implements DontObfuscate {
        public String token;
        public String product;

        public Purchase(String token, String product) {
            super();
            this.token = token;
            this.product = product;
        }

        @Override
        public String toString() {
            return "Purchase{" +
                    "token='" + token + '\'' +
                    ", product='" + product + '\'' +
                    '}';
        }
    }

    /**
     * Sync result with the user's identity, the recorded payments and activationMax, a UTC time
     * read through UTCTimeAdapter. syncPro turns it into a ProStatusMessage.
     */
    class Response implements DontObfuscate {
        public String uid;
        public String username;
        public ArrayList<Payment> payments;
        @com.google.gson.annotations.JsonAdapter(UTCTimeAdapter.class)
        public GregorianCalendar activationMax;

        @Override
        public String toString() {
            return "Response{" +
                    "uid='" + uid + '\'' +
                    ", username='" + username + '\'' +
                    ", payments=" + payments +
                    ", activationMax=" + activationMax +
                    '}';
        }
    }

    class Payment implements DontObfuscate {
        @com.google.gson.annotations.JsonAdapter(UTCTimeAdapter.class)
        public GregorianCalendar date;
        public String product;
        public String token;

        @Override
        public String toString() {
            return "Payment{" +
                    "date=" + date +
                    ", product='" + product + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }

    /**
     * accepted is the value that enableProPurchases returns, and it is null when the JSON has no
     * accepted field.
     */
    class EnablePro implements DontObfuscate {
        @com.google.gson.annotations.JsonAdapter(UTCTimeAdapter.class)
        public GregorianCalendar accepted;

        @Override
        public String toString() {
            return "EnablePro{" +
                    "accepted=" + accepted +
                    '}';
        }
    }
}
