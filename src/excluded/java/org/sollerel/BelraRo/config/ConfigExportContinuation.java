/*
 * Holds the resume state of ConfigExporter.runExport: invokeSuspend stores the value it was
 * resumed with in result, sets the sign bit of label, then calls runExport again with itself and
 * null for the other two arguments.
 */
package org.sollerel.BelraRo.config;

import kotlin.coroutines.Continuation;

public final class ConfigExportContinuation extends coroutine.ContinuationBase {
    Object result;
    int label;
    final ConfigExporter exporter;

    public ConfigExportContinuation(ConfigExporter exporter, Continuation continuation) {
        super(continuation);
        this.exporter = exporter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flags the call as a resumption of the suspended export
        label |= Integer.MIN_VALUE;
        return ConfigExporter.runExport(exporter, null, null, this);
    }
}
