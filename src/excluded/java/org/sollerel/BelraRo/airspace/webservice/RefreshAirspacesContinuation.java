/*
 * Holds the suspended state of AirspaceDownloader.refreshAirspaces. When resumed, o stores the
 * incoming value in result, sets the sign bit of label and calls refreshAirspaces again with false
 * and itself.
 */
package org.sollerel.BelraRo.airspace.webservice;

public final class RefreshAirspacesContinuation extends da.c_2 {
    final AirspaceDownloader downloader;
    Object previous;
    boolean force;
    int label;
    Object result;

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return downloader.refreshAirspaces(false,this);
    }

    public RefreshAirspacesContinuation(AirspaceDownloader airspaceDownloader, kotlin.coroutines.g_2 continuation) {
        super(continuation);
        this.downloader = airspaceDownloader;
    }

}
