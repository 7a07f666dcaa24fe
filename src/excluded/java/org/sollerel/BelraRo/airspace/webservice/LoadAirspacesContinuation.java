/*
 * Holds the suspended state of AirspaceDownloader.loadAirspaces. When resumed, o stores the
 * incoming value in result, sets the sign bit of label and re-enters loadAirspaces with itself.
 */
package org.sollerel.BelraRo.airspace.webservice;

public final class LoadAirspacesContinuation extends da.c_2 {

    int label;
    Object result;
    final AirspaceDownloader downloader;

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return downloader.loadAirspaces(this);
    }
    public LoadAirspacesContinuation(AirspaceDownloader airspaceDownloader, kotlin.coroutines.g_2 continuation) {
        super(continuation);
        this.downloader = airspaceDownloader;
    }
}
