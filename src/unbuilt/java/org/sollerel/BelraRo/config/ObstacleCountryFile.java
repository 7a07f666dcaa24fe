package org.sollerel.BelraRo.config;

import kotlin.jvm.internal.Intrinsics;

import geo.EarthModel;
import mapping.AckStatusMapper;
import mathutil.AngleMath;
import strings.StringUtils;

public final class ObstacleCountryFile {

    public final String fileName;

    public final String fileDescription;

    public final int status;

    public final int parsedCount;

    public ObstacleCountryFile(String fileName, String fileDescription, int status, int parsedCount) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(fileDescription, "fileDescription");
        AngleMath.checkParameter("status", status);
        this.fileName = fileName;
        this.fileDescription = fileDescription;
        this.status = status;
        this.parsedCount = parsedCount;
    }

    @Override
    public int hashCode() {
        return (AckStatusMapper.statusHashCode(this.status) + AngleMath.hashCombine(this.fileDescription, this.fileName.hashCode() * 31, 31)) * 31 + this.parsedCount;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ObstacleCountryFile(fileName=");
        sb.append(this.fileName);
        sb.append(", fileDescription=");
        sb.append(this.fileDescription);
        sb.append(", status=");
        sb.append(EarthModel.statusToString(this.status));
        sb.append(", parsedCount=");
        return StringUtils.appendAndToString(sb, this.parsedCount, ")");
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
        return (Intrinsics.areEqual(this.fileName, thatFileName))
                && (Intrinsics.areEqual(this.fileDescription, that.fileDescription))
                && (this.status == that.status)
                && (this.parsedCount == that.parsedCount);
    }
}
