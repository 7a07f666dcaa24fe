package org.sollerel.BelraRo.tracklog;

/**
 * One IGC file of the file list; its header details are filled in by {@link FileHeaderLoader}.
 * status 1: details still loading, status 2: details loaded.
 */
public final class TrackLogFileItem {
    public final int index;
    public final String displayName;
    public final String filePath;
    public volatile int status = 1;
    public String date;
    public String pilot;
    public String glider;
    public String recorder;

    public TrackLogFileItem(int index, String displayName, String filePath) {
        this.index = index;
        this.displayName = displayName;
        this.filePath = filePath;
    }
}
