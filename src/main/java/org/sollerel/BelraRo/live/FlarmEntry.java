package org.sollerel.BelraRo.live;

import org.sollerel.BelraRo.info.FixProcessor;

/**
 * One FLARM id -> pilot name pairing (Room table `FlarmEntry`: flarmid, user, source by name).
 * source is a {@link FlarmIds.Source} code.
 */
public final class FlarmEntry {
    public final String flarmid;
    public final String user;
    public final int source;

    public FlarmEntry(String flarmid, String user, int source) {
        this.flarmid = flarmid;
        this.user = user;
        this.source = source;
    }

    /** Stores a name entered by the pilot for a FLARM id (replacing any earlier one). Call off the main thread. */
    public static void createOrUpdate(FixProcessor info, String user, String flarmid) {
        FlarmRegistry registry = info.liveUpdater;
        // The cache is set first, so getName returns the name before the database write completes.
        registry.putName(flarmid, user);
        // The write runs on the calling thread. SRC_MANUAL keeps later radio or live names from
        // replacing this one in setName.
        registry.getDb().getFlarmDao().save(new FlarmEntry(flarmid, user, FlarmIds.SRC_MANUAL));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FlarmEntry)) {
            return false;
        }
        FlarmEntry other = (FlarmEntry) o;
        // flarmid and user must be non-null here and in hashCode.
        return flarmid.equals(other.flarmid) && user.equals(other.user) && source == other.source;
    }

    @Override
    public int hashCode() {
        return (flarmid.hashCode() * 31 + user.hashCode()) * 31 + source;
    }

    @Override
    public String toString() {
        return "FlarmEntry(flarmid=" + flarmid + ", user=" + user + ", source=" + FlarmIds.sourceName(source) + ")";
    }
}
