/*
 * Defines the JSON messages of the live tracking link. Classes under ServerMessage are read from
 * the server, and classes under ClientMessage are written to it. The shared gson instance routes
 * ServerMessage and LiveUserMessage through their own deserializers, and parseServerMessages reads
 * a server payload as a JSON array of such messages. Each client message carries a constant tag
 * naming its kind, and several fields are renamed to "contents" or use the UTC time and
 * compression adapters.
 */
package org.sollerel.BelraRo.live;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.sollerel.BelraRo.DetectedXCActivity;
import org.sollerel.BelraRo.info.PressureInfo;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.UTCTimeAdapter;

public class LiveProto {

    /**
     * Registered adapters are matched by declared type, so every ServerMessage element and every
     * LiveUserMessage field passes through them; those deserializers decide which subclass is
     * built.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(LiveProto.ServerMessage.class, new LiveDeserializer())
            .registerTypeAdapter(LiveUserMessage.class, new LiveUserMessageDeser())
            .create();

    /*
       messages sent by server
     */

    public abstract static class ServerMessage {}

    public static class SvrError extends ServerMessage implements DontObfuscate {
        String error;
    }
    public static class SvrAckMsgSvr extends ServerMessage implements DontObfuscate {
        UUID uuid;
        Map<String, Boolean> targetDevices;
    }
    public static class SvrAckMsg extends ServerMessage implements DontObfuscate {
        UUID uuid;
        String targetUser;
        @JsonAdapter(UTCTimeAdapter.class)
        GregorianCalendar ackTimestamp;
    }
    public static class SvrUnknownFrame extends ServerMessage implements DontObfuscate {}
    public static class SvrFlightInfos extends ServerMessage implements DontObfuscate {
        /**
         * The JSON member "contents" fills this map, keyed by flight UUID.
         */
        @SerializedName("contents")
        Map<UUID, LiveFlightInfo> infos;
    }
    public static class SvrFlightChunk extends ServerMessage implements DontObfuscate {
        UUID flightId;
        LiveFlightPosition position;
        /**
         * The chunk is read through LiveCompressAdapter rather than as a plain list of objects.
         */
        @JsonAdapter(LiveCompressAdapter.class)
        List<LiveTrackpoint> trackChunk;
    }
    public static class SvrFlightPositions extends ServerMessage implements DontObfuscate {
        @SerializedName("contents")
        Map<UUID, LiveFlightPosition> positions;
    }
    public static class SvrFlightTerminated extends ServerMessage implements DontObfuscate {}
    public static class SvrAckChunk extends ServerMessage implements DontObfuscate {
        @JsonAdapter(UTCTimeAdapter.class)
        GregorianCalendar lastTstamp;
    }
    public static class SvrMessage extends ServerMessage implements DontObfuscate {
        UUID uuid;
        UUID srcGroup;
        @JsonAdapter(UTCTimeAdapter.class)
        GregorianCalendar tstamp;
        LiveFlightUser from;
        LiveUserMessage content;
    }
    public static class SvrServerInfo extends ServerMessage implements DontObfuscate {
        List<LivetrackApi.GroupInfo> groups;
        int interval;
        int following;
    }
    public static class SvrLandingAck extends ServerMessage implements DontObfuscate {
        int xcFlightId;
        String url;
    }

    /*
       deserialize as an array of ServerMessages
     */
    static ServerMessage[] parseServerMessages(String text) {
        // Expects a top-level JSON array, and each element goes to LiveDeserializer because the
        // element type is ServerMessage.
        return gson.fromJson(text, ServerMessage[].class);
    }

    /*
        serialize all messages sent by client
     */
    public abstract static class ClientMessage {}

    /**
     * Not a ClientMessage itself; it is sent nested under "contents" in XCSetOptions.
     */
    public static class ConnOptions implements DontObfuscate {
        final boolean receiveAllPositions;
        final List<UUID> knownFlights;

        ConnOptions(boolean receiveAllPositions, List<UUID> knownFlights) {
            this.receiveAllPositions = receiveAllPositions;
            this.knownFlights = knownFlights;
        }
    }
    public static class XCSetOptions extends ClientMessage implements DontObfuscate {
        /**
         * Gson writes final instance fields, so each client message carries its tag as a "tag"
         * member beside its other fields.
         */
        final String tag = "xcSetOptions";
        @SerializedName("contents")
        final ConnOptions options;

        XCSetOptions(boolean receiveAllPositions, List<UUID> knownFlights) {
            this.options = new ConnOptions(receiveAllPositions, knownFlights);
        }
    }

    public static class FollowParam implements DontObfuscate {
        public UUID flightUuid;
        /**
         * The start time goes through UTCTimeAdapter, which decides its text form.
         */
        @JsonAdapter(UTCTimeAdapter.class)
        GregorianCalendar start;
        FollowParam(UUID fid, GregorianCalendar st) {
            flightUuid = fid;
            start = st;
        }
    }
    /**
     * Built empty, and the caller fills flights before sending; under Gson's default settings a
     * null list is left out of the output.
     */
    public static class XCFollow extends ClientMessage implements DontObfuscate {
        final String tag = "xcFollow";
        @SerializedName("contents")
        List<FollowParam> flights;

        public XCFollow() {};
    }

    public static class XCSendChunkHP extends ClientMessage implements DontObfuscate {
        final String tag = "xcSendChunkHP";
        @JsonAdapter(LiveCompressAdapter.class)
        final List<LiveTrackpointHP> pointsHP;
        final AdditionalInfo addInfo;

        XCSendChunkHP(List<LiveTrackpointHP> pointsHP, AdditionalInfo addInfo) {
            this.pointsHP = pointsHP;
            this.addInfo = addInfo;
        }
    }

    public static final class AdditionalInfo implements DontObfuscate {
        /**
         * The wind components are stored in the order fromX, fromY.
         */
        final double[] windFromMs = new double[2];
        final DetectedXCActivity xcActivity;
        final double xcActivityConfidence;

        AdditionalInfo(PressureInfo w, DetectedXCActivity a, double c) {
            // NaN becomes 0 because Gson by default refuses to write NaN to JSON; w must be
            // non-null.
            windFromMs[0] = Double.isNaN(w.fromX) ? 0 : w.fromX;
            windFromMs[1] = Double.isNaN(w.fromY) ? 0 : w.fromY;
            xcActivity = a;
            xcActivityConfidence = Double.isNaN(c) ? 0 : c;
        }
    }

    public static class XCSendMessage extends ClientMessage implements DontObfuscate {
        final String tag = "xcSendMessage";
        final UUID uuid;
        final LiveMsgContent content;
        final  LiveMsgTarget target;
        /**
         * The timestamp goes through UTCTimeAdapter like the server-side timestamps.
         */
        @JsonAdapter(UTCTimeAdapter.class)
        final GregorianCalendar tstamp;

        XCSendMessage(UUID uuid, LiveMsgContent content, LiveMsgTarget target, GregorianCalendar tstamp) {
            this.uuid = uuid;
            this.content = content;
            this.target = target;
            this.tstamp = tstamp;
        }
    }
    public static class XCGetMessageStatus extends ClientMessage implements DontObfuscate {
        final String tag = "xcGetMessageStatus";
        final UUID uuid;
        final List<String> users;

        XCGetMessageStatus(UUID uuid, List<String> users) {
            this.uuid = uuid;
            this.users = users;
        }
    }
    public static class XCMsgAck extends ClientMessage implements DontObfuscate {
        final String tag = "xcMsgAck";
        final UUID uuid;

        XCMsgAck(UUID uuid) {
            this.uuid = uuid;
        }
    }

    public static class XCLanding extends ClientMessage implements DontObfuscate {
        final String tag = "xcLanding";
        final boolean claimContest;
        final boolean faiCompliant;

        XCLanding(boolean claimContest, boolean faiCompliant) {
            this.claimContest = claimContest;
            this.faiCompliant = faiCompliant;
        }
    }
}
