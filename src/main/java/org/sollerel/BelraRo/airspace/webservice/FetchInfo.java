/*
 * Pairs a lastModified timestamp with an etag that may be null. Equality and the hash cover both
 * values, and toString labels the text DownloadInfo.
 */
package org.sollerel.BelraRo.airspace.webservice;

import kotlin.jvm.internal.Intrinsics;

public final class FetchInfo {

    public final long lastModified;
    public final String etag;

    public FetchInfo(long lastModified, String str) {
        this.lastModified = lastModified;
        this.etag = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FetchInfo)) {
            return false;
        }
        FetchInfo o = (FetchInfo) obj;
        long lastModified = this.lastModified;
        long lastModified2 = o.lastModified;
        if (lastModified != lastModified2) {
            return false;
        }
        if (Intrinsics.areEqual(this.etag, o.etag)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long lastModified = this.lastModified;
        String etag = this.etag;
        // This folds the 64-bit value into 32 bits by XOR-ing in the high half. For example,
        // 4294967301 (high word 1, low word 5) gives low word 4, so 4 * 31 = 124, plus 0 for a
        // null etag.
        long i = lastModified ^ lastModified >>> 32;
        return (int) i * 31 + (etag == null ? 0 : etag.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DownloadInfo(lastmodif=");
        sb.append(this.lastModified);
        sb.append(", etag=");
        sb.append(this.etag);
        sb.append(")");
        return sb.toString();
    }
}
