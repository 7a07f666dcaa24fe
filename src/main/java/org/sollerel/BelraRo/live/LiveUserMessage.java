/*
 * Contents of messages between users, read through the LiveUserMessageDeser registered in
 * LiveProto.gson whenever a SvrMessage arrives.
 */
package org.sollerel.BelraRo.live;

import com.google.gson.JsonElement;

import java.util.UUID;

import org.sollerel.BelraRo.util.DontObfuscate;

abstract public class LiveUserMessage {
    public static class TextMessage extends LiveUserMessage implements DontObfuscate {
        String text;
    }

    public static class CmNavigateWpt extends LiveUserMessage implements DontObfuscate {
        /**
         * Kept as a raw JsonElement, so this class does not fix the waypoint's shape.
         */
        JsonElement waypoint;
    }

    public static class CmHideTracklog extends LiveUserMessage implements DontObfuscate {
        UUID flightId;
    }

    public static class CmDisplayTracklog extends LiveUserMessage implements DontObfuscate {
        UUID flightId;
    }

    public static class CmHideAll extends LiveUserMessage implements DontObfuscate {}
}
