package org.sollerel.BelraRo.rest.apis;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.UTCTimeAdapter;

import td.o_2;

public interface SyncApi {
    @td.f_2("sync")
    retrofit2.b_2<SyncApi.Response> getSync(@td.i_2("Authorization") String bearerAuthorization);

    @o_2("proEnable2")
    retrofit2.b_2<EnablePro> enablePro(@td.i_2("Authorization") String bearerAuthorization,
                                       @td.a_2 ArrayList<Purchase> valid_purchases);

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

    class Response implements DontObfuscate {
        public String uid;
        public String username;
        public ArrayList<Payment> payments;
        @k7.a_2(UTCTimeAdapter.class)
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
        @k7.a_2(UTCTimeAdapter.class)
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

    class EnablePro implements DontObfuscate {
        @k7.a_2(UTCTimeAdapter.class)
        public GregorianCalendar accepted;

        @Override
        public String toString() {
            return "EnablePro{" +
                    "accepted=" + accepted +
                    '}';
        }
    }
}
