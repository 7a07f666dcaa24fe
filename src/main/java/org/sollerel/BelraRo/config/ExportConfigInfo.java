/*
 * Header that describes an export: the app version code and name, the creation time, the device
 * and the export type, all fixed at construction. It also has the public mutable fields proUpTo,
 * bootstrapType and fingerprint. Equality, hashing and toString cover only the five constructor
 * values, never the public fields.
 */
package org.sollerel.BelraRo.config;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.bootstrap.Bootstrap.BootstrapType;
import org.sollerel.BelraRo.util.DontObfuscate;

public final class ExportConfigInfo implements DontObfuscate {

    private final int versionCode;
    private final String versionName;
    private final String timeCreated;
    private final String device;
    /**
     * Not final, but only the constructor assigns it here.
     */
    private ExportConfigType exportType;

    /**
     * Assigned directly after construction; none of equals, hashCode or toString sees it.
     */
    public long proUpTo;

    public BootstrapType bootstrapType;

    public String fingerprint;

    public ExportConfigInfo(int versionCode,
                            String versionName,
                            String timeCreated,
                            String device,
                            ExportConfigType exportType) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.timeCreated = timeCreated;
        this.device = device;
        this.exportType = exportType;
    }

    public final ExportConfigType getExportType() {
        return this.exportType;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final String getTimeCreated() {
        return this.timeCreated;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ExportConfigInfo)) return false;

        // device is compared even though no getter exposes it.
        if (this.versionCode != ((ExportConfigInfo) other).versionCode) return false;
        if (!Intrinsics.areEqual(this.versionName, ((ExportConfigInfo) other).versionName)) return false;
        if (!Intrinsics.areEqual(this.timeCreated, ((ExportConfigInfo) other).timeCreated)) return false;
        if (!Intrinsics.areEqual(this.device, ((ExportConfigInfo) other).device)) return false;
        // Enum values are unique instances, so comparing by identity is enough.
        if (this.exportType != ((ExportConfigInfo) other).exportType) return false;
        return true;
    }

    public final int hashCode() {
        // Each string field and exportType must be non-null here or this throws, while equals
        // tolerates nulls. With versionCode 5, the next step gives 155 plus
        // versionName.hashCode(), and each later field multiplies by 31 again with int overflow
        // wrapping.
        int result = this.versionCode;
        result = result * 31 + this.versionName.hashCode();
        result = result * 31 + this.timeCreated.hashCode();
        result = result * 31 + this.device.hashCode();
        result = result * 31 + this.exportType.hashCode();
        return result;
    }

    public final String toString() {
        return "ExportConfigInfo(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", timeCreated=" + this.timeCreated + ", device=" + this.device + ", exportType=" + this.exportType + ")";
    }
}
