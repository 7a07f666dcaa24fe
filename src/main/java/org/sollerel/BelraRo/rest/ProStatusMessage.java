package org.sollerel.BelraRo.rest;

import org.sollerel.BelraRo.rest.apis.SyncApi;

/**
 * Answer of a pro-status sync (UserAccount.syncPro), posted to ProViewModel.accountInfo: either the
 * server's account data or an error text for the pilot.
 */
public final class ProStatusMessage {
    public final String error;
    public final SyncApi.Response result;

    /**
     * If the text passed is null, both fields stay null and isError() reports false with no
     * result.
     */
    public ProStatusMessage(String error) {
        this.error = error;
        this.result = null;
    }

    public ProStatusMessage(SyncApi.Response result) {
        this.result = result;
        this.error = null;
    }

    /**
     * The constructors set exactly one field, so a non-null error means failure and result is then
     * null.
     */
    public boolean isError() {
        return error != null;
    }

    @Override
    public String toString() {
        return "ProStatusMessage{" +
                "error='" + error + '\'' +
                ", result=" + result +
                '}';
    }
}
