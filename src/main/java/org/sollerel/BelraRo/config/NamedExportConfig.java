/*
 * Value pair of an export configuration and the file name it goes with. Equality, hashing and the
 * text form all use both fields together, so two instances with equal cfg and filename count as
 * the same key.
 */
package org.sollerel.BelraRo.config;

import kotlin.jvm.internal.Intrinsics;

public class NamedExportConfig {
    public final ExportConfig cfg;
    public final String filename;

    public NamedExportConfig(ExportConfig cfg, String filename) {
        this.cfg = cfg;
        this.filename = filename;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NamedExportConfig)) {
            return false;
        } else {
            NamedExportConfig that = (NamedExportConfig) other;
            if (!Intrinsics.areEqual(this.cfg, that.cfg)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.filename, that.filename);
            }
        }
    }

    @Override
    public final int hashCode() {
        ExportConfig cfg = this.cfg;
        // A null cfg counts as 0, but filename is dereferenced, so hashCode needs a non-null
        // filename. Example: a cfg hash of 5 and a filename hash of 7 give 5*31+7 = 162.
        int result = (cfg == null ? 0 : cfg.hashCode()) * 31;
        return this.filename.hashCode() + result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NamedExportConfig(cfg=");
        sb.append(this.cfg);
        sb.append(", filename=");
        sb.append(this.filename);
        sb.append(')');
        return sb.toString();
    }
}
