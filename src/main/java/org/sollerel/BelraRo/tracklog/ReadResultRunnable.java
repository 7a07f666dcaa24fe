package org.sollerel.BelraRo.tracklog;

import belraro.dispatch.DispatchTask;

/**
 * Hands the IGC file that DispatchTask kind 22 read in the background (or the message of
 * why it could not be read) to its TracklogDetailActivity, on the UI thread.
 */
public final class ReadResultRunnable implements Runnable {
    public final DispatchTask task;
    public IgcFile file;
    public int errorRes;

    public ReadResultRunnable(DispatchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((TracklogDetailActivity) this.task.owner).onTracklogLoaded(false, this.file, this.errorRes);
    }
}
