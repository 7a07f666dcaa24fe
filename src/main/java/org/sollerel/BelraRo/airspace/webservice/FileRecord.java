/*
 * Snapshot of one airspace file row in final fields. lastUpdate and lastFetch are null when the
 * column is NULL or there is no fetch record, and loadChannels passes a null validity.
 */
package org.sollerel.BelraRo.airspace.webservice;

import java.time.Instant;

import org.sollerel.BelraRo.airspace.xcgson.DateRanges;

public final class FileRecord {
    public final String name;
    public final String description;
    public final Instant lastUpdate;
    public final Instant lastFetch;
    public final DateRanges validity;

    public FileRecord(String name, String description, Instant lastUpdate, Instant lastFetch, DateRanges valid) {
        this.name = name;
        this.description = description;
        this.lastUpdate = lastUpdate;
        this.lastFetch = lastFetch;
        this.validity = valid;
    }

}
