/*
 * Carries the state of a resumable call to AirwebFailbackDownloader.runFailback. The o method
 * stores the value the call is resumed with, flags label, and calls runFailback again with this
 * same object so that the call can continue.
 */
package org.sollerel.BelraRo.airspace.webservice;

public final class ObstacleSuspendContinuation extends da.c_2 {

    Object L$0;
    Object L$1;
    int label;
    Object result;
    final AirwebFailbackDownloader this$0;

    public ObstacleSuspendContinuation(AirwebFailbackDownloader downloader, kotlin.coroutines.g_2 continuation) {
        super(continuation);
        this.this$0 = downloader;
    }

    @Override
    public final Object o(Object res) {
        this.result = res;
        // the sign bit tells runFailback that it is being resumed
        this.label |= Integer.MIN_VALUE;
        return this.this$0.runFailback(this);
    }
}
