/*
 * Retrofit declarations for fetching adverts as JSON: a summary list of active adverts and one
 * full advert by id, with Gson adapters for the image bytes and the UTC times.
 */
package org.sollerel.BelraRo.rest.apis;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import java.util.GregorianCalendar;
import java.util.LinkedList;

import org.sollerel.BelraRo.util.ByteJsonAdapter;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.UTCTimeAdapter;

import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AdvertApi {
    @Headers({"Accept: application/json"})
    @GET("advert")
    retrofit2.Call<LinkedList<ActiveAdvert>> listActiveAdverts(@Query("username") String accessToken);

    @Headers({"Accept: application/json"})
    @GET("advert/{id}")
    retrofit2.Call<Advert> getAdvert(@Path("id") Integer id);

    class ActiveAdvert implements DontObfuscate {
        public int id;
        @com.google.gson.annotations.JsonAdapter(UTCTimeAdapter.class)
        public GregorianCalendar lastChange;
    }

    class Advert implements DontObfuscate {
        public Integer id;
        public String uri;
        /**
         * Filled from JSON through ByteJsonAdapter rather than by Gson's default array handling.
         */
        @com.google.gson.annotations.JsonAdapter(ByteJsonAdapter.class)
        public byte[] image;
        public String mime;
        public String altText;
        public String name;
        /**
         * AdvertWeightComparator sorts adverts by this value, highest first.
         */
        public double weight;
        public String category;
        @com.google.gson.annotations.JsonAdapter(UTCTimeAdapter.class)
        public GregorianCalendar start;
        @com.google.gson.annotations.JsonAdapter(UTCTimeAdapter.class)
        public GregorianCalendar end;
        @com.google.gson.annotations.JsonAdapter(UTCTimeAdapter.class)
        public GregorianCalendar lastChange;
    }
}
