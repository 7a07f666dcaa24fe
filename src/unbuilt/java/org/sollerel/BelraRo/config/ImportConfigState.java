package org.sollerel.BelraRo.config;

import kotlin.jvm.internal.Intrinsics;

import enumsupport.EnumOrdinals;
import importstate.ImportStateNames;

public final class ImportConfigState {
    public int state;
    public final NamedExportConfig namedConfig;

    public ImportConfigState(int state, NamedExportConfig namedConfig) {
        this.state = state;
        this.namedConfig = namedConfig;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImportConfigState)) {
            return false;
        }
        ImportConfigState that = (ImportConfigState) other;
        if (state != that.state) {
            return false;
        }
        if (!Intrinsics.areEqual(namedConfig, that.namedConfig)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = EnumOrdinals.ordinalOf(state) * 31;
        NamedExportConfig namedConfig = this.namedConfig;
        return result + (namedConfig == null ? 0 : namedConfig.hashCode());
    }

    @Override
    public final String toString() {
        return "ImportConfigState(state=" + ImportStateNames.nameOf(state) + ", namedConfig=" + namedConfig + ")";
    }
}
