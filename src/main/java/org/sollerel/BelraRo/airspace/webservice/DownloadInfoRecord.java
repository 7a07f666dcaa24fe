/*
 * An immutable value for one ObstacleDownloadInfo row holding fileId, lastModified and
 * parsedCount. equals and hashCode both use all three fields, so two records are equal only when
 * every field matches.
 */
package org.sollerel.BelraRo.airspace.webservice;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadInfoRecord {

    public final int fileId;

    public final String lastModified;

    public final int parsedCount;

    /**
     * The parameters take lastModified before fileId, unlike the field order. A null lastModified
     * throws at once.
     */
    public DownloadInfoRecord(String lastModified, int fileId, int parsedCount) {
        Intrinsics.checkNotNullParameter(lastModified, "lastModified");
        this.fileId = fileId;
        this.lastModified = lastModified;
        this.parsedCount = parsedCount;
    }

    /**
     * Starts the parsed count at 0.
     */
    public DownloadInfoRecord(String lastModified, int fileId) {
        this(lastModified, fileId, 0);
    }

    @Override
    public final int hashCode() {
        // Worked example: fileId 2 and parsedCount 5 give (62 + lastModified.hashCode()) * 31 + 5.
        int i = this.fileId * 31;
        int i2 = (i + this.lastModified.hashCode()) * 31 + this.parsedCount;
        return i2;
    }

    @Override
    public final String toString() {
        // The text is labelled ObstacleDownloadInfo rather than with the class name.
        StringBuilder sb = new StringBuilder("ObstacleDownloadInfo(fileId=");
        sb.append(this.fileId);
        sb.append(", lastModified=");
        sb.append(this.lastModified);
        sb.append(", parsedCount=");
        sb.append(this.parsedCount);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DownloadInfoRecord)) {
            return false;
        }
        DownloadInfoRecord record = (DownloadInfoRecord) other;
        int i = this.fileId;
        int i2 = record.fileId;
        if (i != i2) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastModified, record.lastModified)) {
            return false;
        }
        int i3 = this.parsedCount;
        int i4 = record.parsedCount;
        if (i3 != i4) {
            return false;
        }
        return true;
    }
}
