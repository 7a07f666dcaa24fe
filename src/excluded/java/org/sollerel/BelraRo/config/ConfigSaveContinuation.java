/*
 * Holds the resume state for a suspending export call: the resumed value, a label and four untyped
 * slots. On resume it re-enters the exporter with this object as the continuation.
 */
package org.sollerel.BelraRo.config;

import kotlin.coroutines.Continuation;

public final class ConfigSaveContinuation extends da.c_2 {
    final ConfigExporter exporter;
    Object result;
    int label;

    Object savedState0;
    Object savedState1;
    Object savedState2;
    Object savedState3;

    public ConfigSaveContinuation(ConfigExporter configExporter, Continuation continuation) {
        super(continuation);
        this.exporter = configExporter;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // Sets only the top bit, so the lower bits are kept; for example, a label of 2 becomes
        // -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.exporter.export(null, null, null, this);
    }
}
