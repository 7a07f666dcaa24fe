/*
 * A single worker drives the loading. run loops on the loader's own monitor, takes the next item
 * whose status is 1, reads its header outside the lock, then posts a list refresh to the
 * fragment's handler. Code that adds to pendingFiles or sets stopRequested has to hold the same
 * monitor and call notify, because the loop waits on it when nothing is left; an interrupt also
 * ends it. load marks an item done by setting status to 2, which is what keeps next from returning
 * it again.
 */
package org.sollerel.BelraRo.tracklog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.sollerel.BelraRo.util.Logger;

/**
 * Reads the headers of the listed IGC files in the background: the visible entries queued in
 * pendingFiles first, then the others in list order; each loaded entry refreshes the list.
 */
public final class FileHeaderLoader implements Runnable {
    /** Enough of the file for the header and the first fix. */
    public static final int HEADER_BYTES = 64 * 1024;

    public final ChooseIGCFileActivity.FileListFragment holder;
    public final ArrayList<Object> pendingFiles = new ArrayList<>();
    public boolean stopRequested;

    public FileHeaderLoader(ChooseIGCFileActivity.FileListFragment holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        while (true) {
            TrackLogFileItem item;
            synchronized (this) {
                if (stopRequested) {
                    return;
                }
                item = next();
                if (item == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
            }
            load(item);
            holder.handler.post(() -> {
                IgcFileAdapter adapter = holder.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private TrackLogFileItem next() {
        // Queued items that are no longer at status 1 are removed and skipped, so the queue drains
        // even when it holds only loaded items.
        while (!pendingFiles.isEmpty()) {
            TrackLogFileItem item = (TrackLogFileItem) pendingFiles.remove(0);
            if (item.status == 1) {
                return item;
            }
        }
        ArrayList<TrackLogFileItem> entries = holder.entries;
        if (entries != null) {
            for (TrackLogFileItem item : entries) {
                if (item.status == 1) {
                    return item;
                }
            }
        }
        return null;
    }

    public static void load(TrackLogFileItem item) {
        byte[] buffer = new byte[HEADER_BYTES];
        int size = 0;
        try (InputStream in = new FileInputStream(item.filePath)) {
            int r;
            // Reads until the buffer is full or the stream ends; after an IOException the item is
            // still parsed with what was read, possibly 0 bytes, and marked 2, so it is not picked
            // again.
            while (size < buffer.length && (r = in.read(buffer, size, buffer.length - size)) > 0) {
                size += r;
            }
        } catch (IOException e) {
            Logger.logInfoException(e);
        }
        // Trims the buffer to the bytes read, so a 1200-byte file is parsed as a 1200-byte array.
        if (size < buffer.length) {
            byte[] exact = new byte[size];
            System.arraycopy(buffer, 0, exact, 0, size);
            buffer = exact;
        }
        IgcHeader header = new IgcHeader();
        header.parse(size, buffer);
        item.date = header.getDateTimeString();
        item.pilot = header.pilot;
        item.glider = header.gliderType;
        item.recorder = header.format;
        item.status = 2;
    }
}
