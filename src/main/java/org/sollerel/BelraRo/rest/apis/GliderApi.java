/*
 * Suspending Retrofit request for a glider list as JSON, with Gson classes for the list, each
 * glider and its producer.
 */
package org.sollerel.BelraRo.rest.apis;

import retrofit2.http.Headers;
import retrofit2.http.GET;
import retrofit2.http.Header;
import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import org.sollerel.BelraRo.util.DontObfuscate;

import retrofit2.Response;

public interface GliderApi {
    @Headers("Accept: application/json")
    @GET("data.tracker.example/sync/gliders.json")
    Object fetchGliders(@Header("If-Modified-Since") String lastModified, Continuation<? super Response<GliderAnswer>> continuation);

    final class GliderAnswer implements DontObfuscate {
        private ArrayList<Glider> items;
        /**
         * This field is transient, so Gson neither reads nor writes it.
         */
        private transient Void list;

        public final ArrayList<Glider> getItems() {
            return this.items;
        }
    }

    final class Glider implements DontObfuscate {
        private int id;
        private String name;
        private String fullName;
        /**
         * Boxed, so it stays null when the JSON has no year.
         */
        private Integer year;
        private GliderApi.Glider.Producer producer;
        private String category;

        public final String getName() {
            return this.name;
        }

        public final GliderApi.Glider.Producer getProducer() {
            return this.producer;
        }

        public static final class Producer implements DontObfuscate {
            private int id;
            private String name;

            public final String getName() {
                return this.name;
            }
        }
    }
}
