/*
 * Describes how far a configuration import has progressed, paired with the named configuration
 * involved. Two states are equal when both the state and the configuration match, and the hash
 * code is built from the same two fields.
 */
package org.sollerel.BelraRo.config;

import kotlin.jvm.internal.Intrinsics;

public final class ImportConfigState {
    public enum State { parsing, readyToImport, success, parseError, noFile }

    /**
     * This field is not final, yet equals and hashCode read it, so changing it changes the
     * object's hash.
     */
    public State state;
    public final NamedExportConfig namedConfig;

    public ImportConfigState(State state, NamedExportConfig namedConfig) {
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
        // Intrinsics.areEqual is null-safe, so two states that both lack a configuration compare
        // equal here.
        if (!Intrinsics.areEqual(namedConfig, that.namedConfig)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The state must be non-null or hashCode throws; a null namedConfig adds 0.
        int result = state.hashCode() * 31;
        NamedExportConfig namedConfig = this.namedConfig;
        return result + (namedConfig == null ? 0 : namedConfig.hashCode());
    }

    @Override
    public final String toString() {
        return "ImportConfigState(state=" + state + ", namedConfig=" + namedConfig + ")";
    }
}
