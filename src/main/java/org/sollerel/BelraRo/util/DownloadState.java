package org.sollerel.BelraRo.util;

/** Progress of a download of several files, as ui.DownloadProgressView shows it. */
public final class DownloadState {
    /** The error of the last try, or null. */
    public String errorMessage;
    /** Files done, and files still to download (the current one included). */
    public int completedFiles;
    public int remainingFiles;
    /** Bytes of the files done. */
    public long completedBytes;
    /** The file being downloaded: its name, bytes so far, and size (-1 when not known). */
    public String currentName;
    public int currentBytes;
    /**
     * -1 marks an unknown size. Check for it before working out a fraction of currentBytes.
     */
    public int currentSize = -1;
}
