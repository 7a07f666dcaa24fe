/*
 * Message address holding either a group UUID or a username. Each constructor sets only one of
 * them, and LiveMsgTargetAdapter writes whichever is set.
 */
package org.sollerel.BelraRo.live;

import java.util.UUID;

import org.sollerel.BelraRo.util.DontObfuscate;

@com.google.gson.annotations.JsonAdapter(LiveMsgTargetAdapter.class)
public class LiveMsgTarget implements DontObfuscate {
    UUID groupid;
    String username;

    public LiveMsgTarget(String str) {
        this.username = str;
    }

    public LiveMsgTarget(UUID uuid) {
        this.groupid = uuid;
    }
}
