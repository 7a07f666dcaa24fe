/*
 * Retrofit declarations for the live tracking service: creating, listing and changing groups and
 * their members, looking up member hints, listing active flights and registering a new flight.
 * Every call passes its bearerToken argument as the complete Authorization header value, so the
 * caller supplies any scheme prefix. Gson maps the bodies and replies onto the nested classes.
 * FlightOptions is the body createFlight sends and FlightInfo is its reply, while ActiveFlight
 * describes each entry that getActiveFlights returns.
 */
package org.sollerel.BelraRo.rest.apis;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;

import org.sollerel.BelraRo.TracklogWriter;
import org.sollerel.BelraRo.live.LiveFlightCountry;
import org.sollerel.BelraRo.live.LiveFlightPosition;
import org.sollerel.BelraRo.live.LiveFlightUser;
import org.sollerel.BelraRo.live.LiveScore;
import org.sollerel.BelraRo.live.LiveTrackpoint;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.UTCTimeAdapter;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryName;

public interface LivetrackApi {
    @POST("group")
    retrofit2.Call<LivetrackApi.GroupInfo> createGroup(@Header("Authorization") String bearerToken, @Body LivetrackApi.GroupConf data);

    /**
     * The UUID goes into the path segment in its toString form.
     */
    @DELETE("group/{uuid}")
    retrofit2.Call<Void> deleteGroup(@Header("Authorization") String bearerToken, @Path("uuid") UUID groupid);

    @PUT("group/{uuid}/enable")
    retrofit2.Call<Void> enableGroup(@Header("Authorization") String bearerToken, @Path("uuid") UUID groupid);

    @PUT("group/{uuid}/disable")
    retrofit2.Call<Void> disableGroup(@Header("Authorization") String bearerToken, @Path("uuid") UUID groupid);

    @GET("group/{uuid}/member")
    retrofit2.Call<ArrayList<LivetrackApi.MemberInfo>> getGroupMembers(@Header("Authorization") String bearerToken, @Path("uuid") UUID groupid);

    /**
     * The username is placed in the path, so member removal and update address a member by user
     * name.
     */
    @DELETE("group/{uuid}/member/{username}")
    retrofit2.Call<Void> removeGroupMember(@Header("Authorization") String bearerToken, @Path("uuid") UUID groupid, @Path("username") String username);

    @PUT("group/{uuid}/member/{username}")
    retrofit2.Call<Void> updateGroupMember(@Header("Authorization") String bearerToken, @Path("uuid") UUID groupid, @Path("username") String username, @Body LivetrackApi.GroupMemberConf data);

    @GET("group")
    retrofit2.Call<ArrayList<LivetrackApi.GroupInfo>> listGroups(@Header("Authorization") String bearerToken);

    /**
     * Looks up hints for a group using the given lon/lat position and the hint text.
     */
    @GET("memberHint/{uuid}")
    retrofit2.Call<ArrayList<LiveFlightUser>> getMemberHints(@Header("Authorization") String bearerToken, @Path("uuid") UUID groupid, @Query("lon") double lon, @Query("lat") double lat, @Query("hint") String hint);

    @GET("flight/active")
    retrofit2.Call<ArrayList<LivetrackApi.ActiveFlight>> getActiveFlights(@Header("Authorization") String bearerToken,
            @QueryName String groupid);

    /**
     * Sets the JSON content type explicitly; client-id and client-hmac travel as extra headers
     * next to the bearer token.
     */
    @Headers("Content-Type: application/json")
    @POST("flight")
    retrofit2.Call<LivetrackApi.FlightInfo> createFlight(@Body LivetrackApi.FlightOptions data, @Header("Authorization") String bearerToken, @Header("client-id") String clientId, @Header("client-hmac") String clientHmac);

    /**
     * Group summary returned by createGroup and listGroups.
     */
    class GroupInfo implements DontObfuscate {
        public boolean admin;
        public UUID id;
        public String name;
        public boolean enabled;
        public int memberCount;
        public int adminCount;
    }

    /**
     * Body of updateGroupMember; the admin flag is the only setting it carries.
     */
    class GroupMemberConf implements DontObfuscate {
        public boolean admin;
    }

    class GroupConf implements DontObfuscate {
        public String name;
    }

    class MemberInfo implements DontObfuscate {
        public LiveFlightUser user;
        public boolean admin;
        public boolean enabled;
    }

    /**
     * The fields are package-private, but Gson serializes all of them by reflection, so each field
     * name here is a JSON key.
     */
    class FlightOptions implements DontObfuscate {
        LiveTrackpoint position;
        TracklogWriter.IGCSystemInfo device;
        String glider;
        String gliderCat;
        boolean tandem;
        boolean simulation;
        int protoVersion;
        /**
         * public is a Java keyword, so the field is named flpublic and mapped to the JSON key
         * public.
         */
        @com.google.gson.annotations.SerializedName("public")
        boolean flpublic;
        boolean faiCompliant;
        String flarmRadioId;

        /**
         * tandem is a boxed Boolean stored in a primitive field, so passing null throws
         * NullPointerException on unboxing.
         */
        public FlightOptions(LiveTrackpoint t, TracklogWriter.IGCSystemInfo r, String glider, String gliderCat,
                Boolean tandem, boolean simulation, boolean flpublic, boolean faiCompliant, String flarmRadioId) {
            this.position = t;
            this.device = r;
            this.glider = glider;
            this.gliderCat = gliderCat;
            this.tandem = tandem;
            this.simulation = simulation;
            // The protocol version is fixed at 4 for every FlightOptions built here.
            this.protoVersion = 4;
            this.flpublic = flpublic;
            this.faiCompliant = faiCompliant;
            this.flarmRadioId = flarmRadioId;
        }

        /**
         * Lists every field for logging; position and device print through their own toString.
         */
        @Override
        public final String toString() {
            return "FlightOptions{" +
                    "position=" + position +
                    ", device=" + device +
                    ", glider='" + glider + '\'' +
                    ", gliderCat='" + gliderCat + '\'' +
                    ", tandem=" + tandem +
                    ", simulation=" + simulation +
                    ", flpublic=" + flpublic +
                    ", protoVersion=" + protoVersion +
                    ", faiCompliant=" + faiCompliant +
                    ", flarmRadioId='" + flarmRadioId + '\'' +
                    '}';
        }
    }

    class FlightInfo implements DontObfuscate {
        public String uri;
    }

    /**
     * One active flight as returned by getActiveFlights, identified by flightId, with named scores
     * held in score.
     */
    class ActiveFlight implements DontObfuscate {
        public final UUID flightId;
        public LiveFlightPosition position;
        public LiveFlightCountry country;
        public String glider;
        public int login;
        public String fullName;
        public String userName;
        public String launch;
        @com.google.gson.annotations.JsonAdapter(UTCTimeAdapter.class)
        public GregorianCalendar launchTime;
        public HashMap<String, LiveScore> score;

        /**
         * Builds a flight with empty strings, the current time as launch time and an empty score
         * map. Gson can create instances without running this constructor, so parsed flights need
         * not carry these defaults.
         */
        public ActiveFlight(UUID flightId, LiveFlightPosition pos) {
            this.flightId = flightId;
            this.fullName = "";
            this.userName = "";
            this.launch = "";
            this.launchTime = new GregorianCalendar();
            this.score = new HashMap<>();
            this.position = pos;
        }
    }
}
