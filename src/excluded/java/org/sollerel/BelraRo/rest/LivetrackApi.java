/*
 * Declares Retrofit calls that start a live-tracked flight and list active flights, both sending
 * the caller's Authorization header, together with the JSON bodies Gson maps to and from them.
 * FlightOptions is the request body for createFlight, FlightInfo its reply, and ActiveFlight one
 * element of the active-flight list.
 */
package org.sollerel.BelraRo.rest;

import retrofit2.http.Body;
import com.google.gson.annotations.JsonAdapter;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;

import org.sollerel.BelraRo.TracklogWriter;
import org.sollerel.BelraRo.live.LiveFlightCountry;
import org.sollerel.BelraRo.live.LiveFlightPosition;
import org.sollerel.BelraRo.live.LiveScore;
import org.sollerel.BelraRo.live.LiveTrackpoint;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.UTCTimeAdapter;

public interface LivetrackApi {

    @POST("flight")
    retrofit2.Call<FlightInfo> createFlight(@Body FlightOptions opts, @Header("Authorization") String authorization);

    @GET("flight/active")
    retrofit2.Call<ArrayList<ActiveFlight>> listActiveFlights(@Header("Authorization") String authorization);

    @SuppressWarnings("unused")
    class ActiveFlight implements DontObfuscate {
        /**
         * The only final field, so it is fixed by the constructor; the rest stay open for Gson or
         * callers to fill.
         */
        public final UUID flightId;
        public String fullName;
        @JsonAdapter(UTCTimeAdapter.class)
        public GregorianCalendar launchTime;
        public String launch;
        public String glider;
        public int login;
        public String userName;
        public LiveFlightPosition position;
        public HashMap<String, LiveScore> score;
        public HashMap<String, LiveScore> inScore;
        public LiveFlightCountry country;

        /**
         * Fills the strings with empty values, launchTime with the current time and both score
         * maps with empty maps, so these are non-null; glider, login and country keep Java
         * defaults.
         */
        public ActiveFlight(UUID flightId, LiveFlightPosition p) {
            this.flightId = flightId;
            fullName = "";
            userName = "";
            launch = "";
            launchTime = new GregorianCalendar();
            score = new HashMap<>();
            inScore = new HashMap<>();
            position = p;
        }
    }


    @SuppressWarnings("unused")
    class FlightOptions implements DontObfuscate {
        /**
         * These fields are package-private, but Gson serializes them by reflection all the same.
         */
        LiveTrackpoint position;
        TracklogWriter.IGCSystemInfo device;
        String glider;
        String gliderCat;
        String launch;
        boolean simulation;
        int protoVersion;
        ArrayList<String> groups;

        public FlightOptions(LiveTrackpoint position, TracklogWriter.IGCSystemInfo device, String glider, String cat, String launch, boolean isSimulation) {
            this.position = position;
            this.device = device;
            this.glider = glider;
            gliderCat = cat;
            this.launch = launch;
            simulation = isSimulation;

            // Every new flight starts in the single group all, and protoVersion is fixed at 2 for
            // every request.
            groups = new ArrayList<>();
            groups.add("all");

            protoVersion = 2;
        }
    }

    @SuppressWarnings("unused")
    class FlightInfo implements DontObfuscate {
        public String uri;
    }
}
