/*
 * Runs one background refresh of downloaded airspace files at a time as an Android service.
 * onStartCommand decides under the service lock whether to start: an initial refresh checks master
 * sync and the selection, and a message refresh parses the payload and compares channel
 * timestamps. If it starts, it hands runRefresh to a new thread. refresh saves the latest file
 * info list, downloads each pending id through a .part file into its final file, records the
 * result with the client, and then asks AirspaceManager to load. Progress and errors are exposed
 * through static volatile fields and through events posted via eventBus, and toasts go through the
 * handler.
 */
package org.sollerel.BelraRo.airspace.webservice;

import ac.d_2;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import na.c_2;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.AirspaceManager;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.ErrorLog;
import org.sollerel.BelraRo.util.Toaster;

import y8.p_2;

public class AirwebService extends Service {


    public final static String EXTRA_INITIAL_REFRESH = "EXTRA_INITIAL_REFRESH";
    public final static String EXTRA_MSG_REFRESH = "EXTRA_MSG_REFRESH";

    public static class RefreshFinishedEvent {}
    public static class StateChangedEvent {}

    /**
     * Static so other components can read progress; refreshing is checked and set under the
     * service lock so only one refresh runs. For example, downloadedCount 2 with totalDownloads 5
     * means two of five files are installed.
     */
    public volatile static boolean refreshing = false;
    public volatile static String lastError = "";
    public volatile static AtomicInteger downloadedCount = new AtomicInteger();
    public volatile static int totalDownloads = 0;

    /**
     * Volatile so onDestroy sees the current worker thread and can interrupt it.
     */
    private volatile Thread refreshThread;

    private c_2 eventBus;
    private Handler handler;

    private AirwebClient client;

    /**
     * For each pending id it posts a state event, clears any old part file and downloads. An id
     * reported as already downloaded only gets its etag saved and is not counted. The success
     * toast is posted only when the pending list is non-empty.
     */
    private void downloadAirspaces() {
        List<Integer> todownload = client.getPendingIds();
        if (todownload.size() > 0) {
            postToast(AppConfig.getAppContext().getString(R.string.airspaceDownloadingFmt, todownload.size()), false);
            totalDownloads = todownload.size();
            for (Integer oaId : todownload) {
                eventBus.i(new AirwebService.StateChangedEvent());

                File partFile = client.getPartFile(oaId, ".part");
                // Removes a leftover part file so no earlier partial data remains at the download
                // path.
                if (partFile.exists()) {
                    // noinspection ResultOfMethodCallIgnored
                    partFile.delete();
                }
                AirwebDownloader.DownloadResult result;
                try {
                    result = AirwebDownloader.download(oaId, partFile, client.getFileInfo(oaId));
                    ErrorLog.i(TAG, String.format("Download completed: %d - %d|%s", oaId, result.size, result.etag));
                } catch (AirwebDownloader.AlreadyDownloadedException e) {
                    ErrorLog.i(TAG, String.format("OAFile %d already downloaded.", oaId));
                    client.saveEtag(oaId, e.etag);
                    continue;
                }

                File partTarget = client.getFinalFile(oaId);
                // The target is deleted first because File.renameTo behaviour with an existing
                // target depends on the platform.
                if (partTarget.exists()) {
                    // noinspection ResultOfMethodCallIgnored
                    partTarget.delete();
                }
                // noinspection ResultOfMethodCallIgnored
                partFile.renameTo(partTarget);
                // The result, the installed mark and the channel are recorded only after the file
                // is in its final place.
                client.saveResult(oaId, result);
                client.markInstalled(oaId);
                client.applyChannel(oaId);
                downloadedCount.getAndIncrement();
            }
            postToast(AppConfig.getString( R.string.airspaceUpdated), false);
        }
    }

    /**
     * With doInitialSleep, it waits a random whole number of seconds; Math.random() is below 1, so
     * the cast gives 0 to 19. In sync mode it retries every two minutes until a refresh succeeds,
     * without error toasts; otherwise it makes one attempt that toasts any error. An interrupt
     * from onDestroy ends the sleep or retry loop.
     */
    private void runRefresh(boolean doInitialSleep, boolean sync) {
        try {
            if (doInitialSleep) {
                // Sleep 0 .. 20 seconds
                long sc = (long)(Math.random() * 20);
                ErrorLog.i("airweb", String.format("Airweb sleeping %d seconds before refresh.", sc));
                Thread.sleep(sc * 1000);
            }
            if (sync) {
                while (!refresh(false /* error*/)) {
                    Thread.sleep(2 * 60 * 1000 /* 2 minutes */);
                }
            } else {
                refresh(true /* error*/);
            }
        } catch (InterruptedException e) {
            // Somebody monkeying with the thread.
        } finally {
            // Make sure the object is set to not refreshing upon exit.
            synchronized (AirwebService.this) {
                // Under the lock, so a concurrent onStartCommand sees either a running refresh or
                // a fully reset state.
                ErrorLog.i("airweb", "Airweb Refresh exit.");
                stopSelf();
                refreshThread = null;
                refreshing = false;
                eventBus.i(new AirwebService.StateChangedEvent());
            }
        }
    }

    private void refreshFileInfo() {
        // Clearing lastError first means observers of the state event no longer show an earlier
        // failure.
        lastError = "";
        eventBus.i(new AirwebService.StateChangedEvent());
        List<AirwebFileInfo> list = AirwebDownloader.getFileInfos();
        client.saveFileInfo(list);
    }

    /**
     * Returns false on AirwebException and keeps its text in lastError. The finally block posts
     * the finish and state events and calls ensureLoaded, so the airspace set reloads even after a
     * failed refresh.
     */
    public boolean refresh(boolean postError) {
        totalDownloads = 0;
        downloadedCount.set(0);
        lastError = "";
        try {
            eventBus.i(new AirwebService.StateChangedEvent());
            refreshFileInfo();
            eventBus.i(new AirwebService.StateChangedEvent());
            downloadAirspaces();
        } catch (AirwebException e) {
            ErrorLog.w("airweb", "Airspace refresh failed: " + e.toString());
            lastError = e.toString();
            if (postError) {
                postToast("Airspaces: " + lastError, true);
            }
            return false;
        } finally {
            // Indicate the refresh is fully done.
            eventBus.i(new AirwebService.RefreshFinishedEvent());
            eventBus.i(new AirwebService.StateChangedEvent());
            AirspaceManager.getInstance().ensureLoaded(getApplicationContext());
        }
        return true;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        ErrorLog.i("airweb", "Airweb Starting service (onCreate)");
        // Created in onCreate, which runs on the main thread, so posted toasts run there.
        handler = new Handler();
        eventBus = c_2.c();
        client = new AirwebClient(this);
        lastError = "";
    }

    @Override
    public void onDestroy() {
        ErrorLog.i("airweb", "Airweb Service onDestroy");
        // Copied to a local first because the worker may null the field concurrently.
        Thread thread = refreshThread;
        if (thread != null) {
            thread.interrupt();
        }
        client.close();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int refreshId) {
        final long startTime = (new Date()).getTime();
        ErrorLog.i("airweb", "Airweb onStartCommand");

        // A start while refreshing is ignored. An initial refresh evaluates both checks so each
        // reason gets logged before stopping. A message refresh stops on a parse failure, and also
        // when no channel's new timestamp satisfies new_ts.L(saved_ts); channels missing from the
        // message are skipped. A message refresh that continues gets the random delay and
        // two-minute retries, while an intent with neither extra runs once without delay. The
        // thread is created inside the lock with refreshing already set, and started after the
        // lock is released.
        synchronized (AirwebService.this) {
            if (refreshing) {
                return START_NOT_STICKY;
            }

            boolean initialRefresh = false;
            boolean msgRefresh = false;

            if (intent.hasExtra(EXTRA_INITIAL_REFRESH)) {
                boolean dontStart = false;
                // Initial refresh, we need to check sync settings, etc
                if (!ContentResolver.getMasterSyncAutomatically()) {
                    ErrorLog.i("airweb", "Master sync is off, stopping");
                    postToast(getResources().getString(R.string.airspaceCannotUpdateSyncOff), true);
                    dontStart = true;
                }


                if (client.getSelectedIds().size() == 0) {
                    ErrorLog.i("airweb", "Nothing to refresh (no selected oaids), stopping");
                    dontStart = true;
                }

                if (dontStart) {
                    stopSelf();
                    return START_NOT_STICKY;
                }
            } else if (intent.hasExtra(EXTRA_MSG_REFRESH)) {
                String data = intent.getStringExtra(EXTRA_MSG_REFRESH);
                Map<Integer, d_2> incremental;
                try {
                    // May throw exceptions
                    incremental = AirwebMessagingService.parse(data);
                } catch (Exception e) {
                    ErrorLog.w("airwebMsg", "FCM Failed to decode airweb message");
                    ErrorLog.e("airwebMsg", e);
                    stopSelf();
                    return START_NOT_STICKY;
                }
                boolean doRefresh = false;
                for (p_2<Integer, d_2> current : client.getChannelTimestamps()) {
                    Integer channelId = current.c();
                    d_2 saved_ts = current.d();
                    d_2 new_ts = incremental.get(channelId);
                    ErrorLog.d("airweb", String.format(
                            "Airweb FCM incremental info - channel %s, old TS: %s, new TS: %s",
                            channelId, saved_ts.toString(), new_ts));
                    if (new_ts != null && new_ts.L(saved_ts)) {
                        ErrorLog.i("airweb", String.format(
                                "Airweb FCM incremental update - channel %s changed, old TS: %s, new TS: %s",
                                channelId, saved_ts.toString(), new_ts.toString()));
                        doRefresh = true;
                        break;
                    }
                }
                if (!doRefresh) {
                    ErrorLog.i("airweb", "Airweb FCM - nothing to do");
                    stopSelf();
                    return START_NOT_STICKY;
                }
                initialRefresh = doRefresh;
                msgRefresh = true;
            }

            refreshing = true;
            final boolean doInitialSleep = initialRefresh;
            final boolean sync = msgRefresh;
            refreshThread = new Thread(() -> runRefresh(doInitialSleep, sync));
        }

        ErrorLog.i("airweb", "Airweb Starting refresh.");
        refreshThread.start();
        return START_NOT_STICKY;
    }

    private void showToast(String s, boolean longamount) {
        Toaster.show(this, s, longamount);
    }

    private void postToast(final String s, final boolean longamount) {
        AirwebService self = this;
        // Posting through the handler lets the refresh thread request toasts that are then shown
        // on the handler's thread.
        handler.post(() -> self.showToast(s, longamount));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    private static final String TAG = "AirwebService";

}
