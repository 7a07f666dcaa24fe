/*
 * Immutable value object describing one obstacle file: its name, description, download status and
 * parsed count. Equality, hashing and text are all built from these four fields.
 */
package org.sollerel.BelraRo.config;

import kotlin.jvm.internal.Intrinsics;


public final class ObstacleCountryFile {
    /** The download state of a file (the values of status). */
    public static final class Status {
        public static final int NOT_FETCHED = 0;
        public static final int DOWNLOADED = 1;
        public static final int OUTDATED = 2;
    }


    public final String fileName;

    public final String fileDescription;

    /**
     * One of the Status constants; the constructor does not check the range.
     */
    public final int status;

    public final int parsedCount;

    public ObstacleCountryFile(String fileName, String fileDescription, int status, int parsedCount) {
        // A null name or description makes Intrinsics throw here, so both fields are always
        // non-null.
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(fileDescription, "fileDescription");
        this.fileName = fileName;
        this.fileDescription = fileDescription;
        this.status = status;
        this.parsedCount = parsedCount;
    }

    @Override
    public int hashCode() {
        // Mixes status, description, name and parsedCount with factor 31. These are the same
        // fields equals compares, so equal objects hash alike.
        return ((Integer.hashCode(this.status) * 31 + this.fileDescription.hashCode()) * 31 + this.fileName.hashCode()) * 31 + this.parsedCount;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ObstacleCountryFile(fileName=");
        sb.append(this.fileName);
        sb.append(", fileDescription=");
        sb.append(this.fileDescription);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", parsedCount=");
        return sb.append(this.parsedCount).append(")").toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ObstacleCountryFile)) {
            return false;
        }
        ObstacleCountryFile that = (ObstacleCountryFile) other;
        String thatFileName = that.fileName;
        // Strings compare by value through the null-tolerant areEqual and the ints by ==. Any
        // other type, including null, already gave false at the instanceof check.
        return (Intrinsics.areEqual(this.fileName, thatFileName))
                && (Intrinsics.areEqual(this.fileDescription, that.fileDescription))
                && (this.status == that.status)
                && (this.parsedCount == that.parsedCount);
    }
}
