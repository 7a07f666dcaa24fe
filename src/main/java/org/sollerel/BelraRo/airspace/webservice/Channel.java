package org.sollerel.BelraRo.airspace.webservice;

import java.util.ArrayList;

/**
 * One channel as built by AirwebStorage.loadChannels. files holds its FileRecords sorted by name,
 * and selected can be reassigned later.
 */
public final class Channel {
    public final int chanId;
    public final String channelName;
    public final ArrayList files = new ArrayList();
    public boolean selected;

    public Channel(int id, String name, boolean selected) {
        this.chanId = id;
        this.channelName = name;
        this.selected = selected;
    }
}
