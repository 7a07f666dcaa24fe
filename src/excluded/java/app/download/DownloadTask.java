/*
 * Runs one of two background jobs, chosen by which constructor set mode. Mode 0 installs the
 * security provider through FixFilter and hands back a status code, where 0 means success. Mode 1
 * fetches the DownloadRequest's URL into memory and publishes {bytes so far, total} after each
 * chunk. onProgressUpdate and onPostExecute then write those numbers and the outcome into the
 * owner's W field, cast to DownloadState, and refresh the owner's w view. AsyncTask runs
 * doInBackground off the UI thread and the other two callbacks on it.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.camera.core.impl.n_2;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.sollerel.BelraRo.ui.DownloadProgressView;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.util.DownloadRequest;
import org.sollerel.BelraRo.util.DownloadResult;
import org.sollerel.BelraRo.util.DownloadState;
import org.sollerel.BelraRo.util.Logger;

public final class DownloadTask extends AsyncTask {
    // 0: security provider install, 1: file download
    public final int mode;
    /**
     * Holds the Context in mode 0 and the DownloadRequest in mode 1; each branch casts it to the
     * matching type.
     */
    public final Object argument;
    /**
     * Holds the TrackStats in mode 0 and the n_2 in mode 1.
     */
    public final Object owner;

    public DownloadTask(final Context context, final TrackStats trackStats) {
        super();
        this.mode = 0;
        this.argument = context;
        this.owner = trackStats;
    }

    public DownloadTask(final n_2 airspaceFilter, final DownloadRequest request) {
        super();
        this.mode = 1;
        this.owner = airspaceFilter;
        this.argument = request;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        switch (mode) {
            case 0:
                Void[] voids = (Void[]) array;
                try {
                    // A repairable failure returns its connection status code and a
                    // missing-services failure returns its errorCode; both are nonzero, which is
                    // what onPostExecute tests for.
                    FixFilter.installProvider((Context) this.argument);
                    return 0;
                } catch (GooglePlayServicesRepairableException googlePlayServicesRepairableException) {
                    return googlePlayServicesRepairableException.getConnectionStatusCode();
                } catch (GooglePlayServicesNotAvailableException googlePlayServicesNotAvailableException) {
                    return googlePlayServicesNotAvailableException.errorCode;
                }
            case 1:
                Void[] downloadParams = (Void[]) array;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                InputStream inputStream = null;
                HttpURLConnection connection = null;
                try {
                    // Sent before connecting, so the state shows zero bytes with a total of -1
                    // until the length is known.
                    this.publishProgress(new Integer[]{0, -1});
                    URL url = new URL(((DownloadRequest) this.argument).url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // Every status other than 200 fails, 204 and 206 included; it comes back as a
                    // DownloadResult holding "HTTP <code> <message>", not as an exception.
                    if (connection.getResponseCode() != 200) {
                        Logger.logError(String.format("Downloading %s - HTTP %d %s", url.toString(), connection.getResponseCode(), connection.getResponseMessage()));
                        DownloadResult failure = new DownloadResult("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                        return failure;
                    }
                    // getContentLength gives -1 when the server sends no length, so the published
                    // total can stay -1 for the whole download.
                    int contentLength = connection.getContentLength();
                    inputStream = connection.getInputStream();
                    this.publishProgress(new Integer[]{0, contentLength});
                    // Reads arrive in chunks of at most 128000 bytes; if each read fills the
                    // buffer, a 300000-byte body publishes totals of 128000, 256000 and 300000.
                    byte[] buffer = new byte[128000];
                    int tot = 0;
                    while (true) {
                        int i = inputStream.read(buffer);
                        if (i == -1) {
                            // toByteArray copies the collected bytes, so the reset and close in
                            // finally leave this result intact.
                            DownloadResult downloaded = new DownloadResult(output.toByteArray());
                            return downloaded;
                        }
                        // Cancellation is checked after a read and before that chunk is stored, so
                        // the chunk just read is dropped and the caller gets null.
                        if (this.isCancelled()) {
                            // a cancelled download yields no result
                            inputStream.close();
                            return null;
                        }
                        tot += i;
                        output.write(buffer, 0, i);
                        this.publishProgress(new Integer[]{tot, contentLength});
                    }
                } catch (Exception error) {
                    Logger.logErrorWithException(String.format("Error downloading %s", ((DownloadRequest) this.argument).url), error);
                    return new DownloadResult(error.getLocalizedMessage());
                } finally {
                    try {
                        output.reset();
                        output.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException ignored) {

                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
        }
        // Reached only when mode is neither 0 nor 1.
        return null;
    }

    @Override
    public final void onPostExecute(final Object object) {
        switch (mode) {
            case 0:
                final int result = (Integer) object;
                if (result == 0) {
                    TrackStats trackStats = (TrackStats) this.owner;
                    return;
                }
                // The resolution intent is only written to the log; nothing is launched here.
                final Intent errorResolutionIntent = FixFilter.availability.getErrorResolutionIntent(result, (Context) this.argument, "pi");
                MainActivity mainActivity2 = (MainActivity) this.owner;
                Logger.logInfo(String.format("Google security provider install failed: %d, %s", new Object[]{result, errorResolutionIntent}));
                return;
            case 1:
                final DownloadResult downloadResult = (DownloadResult) object;
                ((n_2) this.owner).e = null;
                // A null result skips all bookkeeping, but the view is still refreshed below.
                if (downloadResult != null) {
                    // A result with data counts as a success and is passed to q; otherwise its
                    // error text goes into the state.
                    if (downloadResult.data != null) {
                        ((DownloadState) ((n_2) this.owner).W).failed = false;
                        ((n_2) this.owner).q((DownloadRequest) this.argument, downloadResult.data);
                    } else {
                        ((DownloadState) ((n_2) this.owner).W).error = downloadResult.error;
                    }
                    // Only when the state's error is null is the request removed from the owner's
                    // h list, under the owner's lock, with the current-item fields reset and
                    // remainingCount set to what is left in h.
                    if (((DownloadState) ((n_2) this.owner).W).error == null) {
                        synchronized ((n_2) this.owner) {
                            ((ArrayList) ((n_2) this.owner).h).remove(this.argument);
                            ((DownloadState) ((n_2) this.owner).W).currentItem = null;
                            ((DownloadState) ((n_2) this.owner).W).currentTotal = -1;
                            ((DownloadState) ((n_2) this.owner).W).currentBytes = 0;
                            ((DownloadState) ((n_2) this.owner).W).remainingCount = ((ArrayList) ((n_2) this.owner).h).size();
                        }
                        final DownloadState state = (DownloadState) ((n_2) this.owner).W;
                        // Successful byte and item totals are added only when failed is false; the
                        // success branch above sets it that way.
                        if (!state.failed) {
                            state.downloadedBytes += downloadResult.data.length;
                            ++state.completedCount;
                        }
                        ((n_2) this.owner).w();
                    }
                }
                final DownloadProgressView progressView = (DownloadProgressView) ((n_2) this.owner).w;
                if (progressView != null) {
                    progressView.updateViews();
                    return;
                }
                break;
        }
    }

    @Override
    public final void onProgressUpdate(final Object[] array) {
        switch (mode) {
            case 1:
                // values[0] is the running byte count and values[1] is the total, which may be -1;
                // both are copied into the current-item fields.
                final Integer[] values = (Integer[]) array;
                ((DownloadRequest) this.argument).getClass();
                values[0].intValue();
                values[1].intValue();
                ((DownloadState) ((n_2) this.owner).W).currentBytes = values[0];
                ((DownloadState) ((n_2) this.owner).W).currentTotal = values[1];
                final DownloadProgressView progressView = (DownloadProgressView) ((n_2) this.owner).w;
                if (progressView != null) {
                    progressView.updateViews();
                    return;
                }
                break;
            default:
                // Mode 0 publishes no progress, so it falls through to the default handling.
                super.onProgressUpdate(array);
        }
    }
}
