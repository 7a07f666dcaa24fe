package org.sollerel.BelraRo.config;

/**
 * The configuration file that {@link ImportConfigActivity} has read and parsed and that waits for
 * the user's choice of import mode (shown in the confirmation dialog, imported by
 * {@link ConfigExporter#launch}).
 */
public final class PendingImport extends NamedExportConfig {
    public PendingImport(NamedExportConfig parsed) {
        // Takes the parsed config and file name over as they are; nothing else is added.
        super(parsed.cfg, parsed.filename);
    }
}
