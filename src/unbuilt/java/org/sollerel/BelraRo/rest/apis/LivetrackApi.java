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

import td.a_2;
import td.b_2;
import td.f_2;
import td.i_2;
import td.k_2;
import td.o_2;
import td.p_2;
import td.s_2;
import td.t_2;
import td.v_2;

public interface LivetrackApi {
    @o_2("group")
    retrofit2.b_2<LivetrackApi.GroupInfo> createGroup(@i_2("Authorization") String bearerToken, @a_2 LivetrackApi.GroupConf data);

    @b_2("group/{uuid}")
    retrofit2.b_2<Void> deleteGroup(@i_2("Authorization") String bearerToken, @s_2("uuid") UUID groupid);

    @p_2("group/{uuid}/enable")
    retrofit2.b_2<Void> enableGroup(@i_2("Authorization") String bearerToken, @s_2("uuid") UUID groupid);

    @p_2("group/{uuid}/disable")
    retrofit2.b_2<Void> disableGroup(@i_2("Authorization") String bearerToken, @s_2("uuid") UUID groupid);

    @f_2("group/{uuid}/member")
    retrofit2.b_2<ArrayList<LivetrackApi.MemberInfo>> getGroupMembers(@i_2("Authorization") String bearerToken, @s_2("uuid") UUID groupid);

    @td.b_2("group/{uuid}/member/{username}")
    retrofit2.b_2<Void> removeGroupMember(@i_2("Authorization") String bearerToken, @s_2("uuid") UUID groupid, @s_2("username") String username);

    @p_2("group/{uuid}/member/{username}")
    retrofit2.b_2<Void> updateGroupMember(@i_2("Authorization") String bearerToken, @s_2("uuid") UUID groupid, @s_2("username") String username, @a_2 LivetrackApi.GroupMemberConf data);

    @f_2("group")
    retrofit2.b_2<ArrayList<LivetrackApi.GroupInfo>> listGroups(@i_2("Authorization") String bearerToken);

    @f_2("memberHint/{uuid}")
    retrofit2.b_2<ArrayList<LiveFlightUser>> getMemberHints(@i_2("Authorization") String bearerToken, @s_2("uuid") UUID groupid, @t_2("lon") double lon, @t_2("lat") double lat, @t_2("hint") String hint);

    @f_2("flight/active")
    retrofit2.b_2<ArrayList<LivetrackApi.ActiveFlight>> getActiveFlights(@i_2("Authorization") String bearerToken,
            @v_2 String groupid);

    @k_2("Content-Type: application/json")
    @o_2("flight")
    retrofit2.b_2<LivetrackApi.FlightInfo> createFlight(@a_2 LivetrackApi.FlightOptions data, @i_2("Authorization") String bearerToken, @i_2("client-id") String clientId, @i_2("client-hmac") String clientHmac);

    class GroupInfo implements DontObfuscate {
        public boolean admin;
        public UUID id;
        public String name;
        public boolean enabled;
        public int memberCount;
        public int adminCount;
    }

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

    class FlightOptions implements DontObfuscate {
        LiveTrackpoint position;
        TracklogWriter.IGCSystemInfo device;
        String glider;
        String gliderCat;
        boolean tandem;
        boolean simulation;
        int protoVersion;
        @k7.b_2("public")
        boolean flpublic;
        boolean faiCompliant;
        String flarmRadioId;

        public FlightOptions(LiveTrackpoint t, TracklogWriter.IGCSystemInfo r, String glider, String gliderCat,
                Boolean tandem, boolean simulation, boolean flpublic, boolean faiCompliant, String flarmRadioId) {
            this.position = t;
            this.device = r;
            this.glider = glider;
            this.gliderCat = gliderCat;
            this.tandem = tandem;
            this.simulation = simulation;
            this.protoVersion = 4;
            this.flpublic = flpublic;
            this.faiCompliant = faiCompliant;
            this.flarmRadioId = flarmRadioId;
        }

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

    class ActiveFlight implements DontObfuscate {
        public final UUID flightId;
        public LiveFlightPosition position;
        public LiveFlightCountry country;
        public String glider;
        public int login;
        public String fullName;
        public String userName;
        public String launch;
        @k7.a_2(UTCTimeAdapter.class)
        public GregorianCalendar launchTime;
        public HashMap<String, LiveScore> score;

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
