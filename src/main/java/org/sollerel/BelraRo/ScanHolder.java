/*
 * Holds the owning BleConnection and a settable cancelled flag.
 */
package org.sollerel.BelraRo;

public final class ScanHolder {
    public final BleConnection owner;
    public boolean cancelled;

    public ScanHolder(BleConnection bleConnection) {
        this.owner = bleConnection;
    }
}
