/*
 * Runs queued tile downloads on one background thread. It takes each request from the head of a
 * list and writes it through a temporary file into dir. The public methods and the worker share
 * the controller's lock over the list and the DownloadState fields. A generation counter lets
 * start and cancelAll retire an older thread without waiting for it. Results go to the
 * DownloadQueue as DOWNLOADED or FAILED, and each change is posted to the main thread.
 */
package app.terrain;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.sollerel.BelraRo.ui.DownloadProgressView;
import org.sollerel.BelraRo.util.DownloadState;
import org.sollerel.BelraRo.util.Logger;

/**
 * Downloads the queued terrain tiles one after the other into the terrain directory, keeps the
 * tile states of {@link DownloadQueue} and the {@link DownloadState} shown by a
 * {@link DownloadProgressView}. A failed download stops the queue until {@link #retry()}.
 */
public final class TileDownloadController implements DownloadProgressView.Download {

    /** One tile to download. */
    public static final class Request {
        public final TileKey tile;
        public final String name;
        public final String url;

        public Request(TileKey tile, String name, String url) {
            this.tile = tile;
            this.name = name;
            this.url = url;
        }
    }

    public final File dir;
    public final DownloadQueue tiles;
    public final DownloadState state = new DownloadState();
    /** The view showing the progress, or null. */
    public DownloadProgressView progressView;
    /** Run on the main thread after each change (a tile done, failed, or the queue emptied). */
    public Runnable onChange;

    /**
     * Pending requests in order. The head is the one being downloaded and leaves the list only
     * after it succeeds, so a failed tile stays first for the next start.
     */
    private final ArrayList<Request> queue = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while a download thread owns the list; start launches no second thread until run or
     * cancelAll clears it.
     */
    private Thread worker;
    /** Counts starts and cancels: a download thread of an older generation stops. */
    private volatile int generation;

    public TileDownloadController(File dir, DownloadQueue tiles) {
        this.dir = dir;
        this.tiles = tiles;
    }

    @Override
    public DownloadState getState() {
        return state;
    }

    /** Queues the tile; {@link #start()} starts the downloads. */
    public synchronized void enqueue(TileKey tile, String name, String url) {
        for (Request r : queue) {
            if (r.tile.equals(tile)) {
                return;
            }
        }
        queue.add(new Request(tile, name, url));
        // Counts the request being downloaded too, since it stays in the list until done.
        state.remainingFiles = queue.size();
    }

    /** Starts downloading the queue, unless it runs already. */
    public synchronized void start() {
        if (worker != null || queue.isEmpty()) {
            return;
        }
        // Clears the last failure, so retry, which calls this, resets the message shown.
        state.errorMessage = null;
        int gen = ++generation;
        worker = new Thread(() -> run(gen), "TileDownload");
        worker.start();
    }

    /** Stops the downloads and empties the queue. */
    public synchronized void cancelAll() {
        // The running thread is not joined. It sees the new generation after its current read or
        // at its next locked step, then quits without touching the list or the tile states, and
        // worker = null lets start launch a fresh thread at once.
        generation++;
        worker = null;
        queue.clear();
        state.remainingFiles = 0;
        state.currentName = null;
        state.currentBytes = 0;
        state.currentSize = -1;
        changed();
    }

    /** enqueue, start, cancelAll: the names TileActionListener calls them by. */
    public void j(TileKey tile, String name, String url) {
        enqueue(tile, name, url);
    }

    public void w() {
        start();
    }

    public void h() {
        cancelAll();
    }

    @Override
    public void retry() {
        start();
    }

    private void run(int gen) {
        // Each pass takes the head under the lock, downloads outside it so enqueue and cancelAll
        // are not blocked, then records the result under the lock again.
        while (true) {
            Request request;
            synchronized (this) {
                if (gen != generation) {
                    break;
                }
                if (queue.isEmpty()) {
                    worker = null;
                    break;
                }
                request = queue.get(0);
                state.currentName = request.name;
                state.currentBytes = 0;
                state.currentSize = -1;
            }
            changed();
            String error = download(request, gen);
            synchronized (this) {
                if (gen != generation) {
                    break;
                }
                if (error != null) {
                    state.errorMessage = error;
                    tiles.markFailed(request.tile);
                    // The request stays at the head and the tile is marked FAILED; clearing worker
                    // lets retry start a new generation from that same request.
                    worker = null;
                    changed();
                    break;
                }
                queue.remove(request);
                tiles.markDownloaded(request.tile);
                state.completedFiles++;
                state.completedBytes += state.currentBytes;
                state.currentBytes = 0;
                state.currentName = null;
                state.remainingFiles = queue.size();
            }
            changed();
        }
    }

    /** Downloads one tile into its file; returns the error, or null. */
    private String download(Request request, int gen) {
        HttpURLConnection connection = null;
        // A name ending in .tmp does not end in .gec, so DownloadQueue.scanDirectory passes a
        // partial file over; the final name appears only after the rename.
        File tmp = new File(dir, request.name + ".tmp");
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }
            // getContentLength gives -1 when the server sends no length, the same -1 the state
            // uses for an unknown size.
            int size = connection.getContentLength();
            synchronized (this) {
                state.currentSize = size;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[16384];
                int n;
                long lastUpdate = 0;
                while ((n = in.read(buffer)) >= 0) {
                    // Checked after every read, so a cancel stops the copy within one 16 KiB
                    // buffer.
                    if (gen != generation) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    synchronized (this) {
                        state.currentBytes += n;
                    }
                    long now = System.currentTimeMillis();
                    // Progress is posted at most every 250 ms; the first chunk always posts
                    // because lastUpdate starts at 0.
                    if (now - lastUpdate > 250) {
                        lastUpdate = now;
                        changed();
                    }
                }
            }
            // A cancelled download deletes its partial file and returns null; run then checks the
            // generation again and ignores the result.
            if (gen != generation) {
                tmp.delete();
                return null;
            }
            File file = new File(dir, request.name);
            if (!tmp.renameTo(file)) {
                return "Cannot write " + file;
            }
            return null;
        } catch (IOException e) {
            Logger.logErrorWithException(String.format("Error downloading %s", request.url), e);
            tmp.delete();
            // An IOException may carry no message, and then the exception's own text is shown.
            String msg = e.getLocalizedMessage();
            return msg != null ? msg : e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Posts to the main looper, so progressView and onChange are touched only on the main thread,
     * in posting order.
     */
    private void changed() {
        handler.post(() -> {
            if (progressView != null) {
                progressView.updateViews();
            }
            if (onChange != null) {
                onChange.run();
            }
        });
    }
}
