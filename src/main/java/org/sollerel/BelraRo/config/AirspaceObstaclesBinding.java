/*
 * Holds the views of the obstacle download screen in final fields that one constructor fills. The
 * fields cover the top and bottom bars, the cancel, clear-cache and refresh buttons, a progress
 * bar with its status text, and a RecyclerView. recyclerView is a second name for listChannels, so
 * both fields reach the same list.
 */
package org.sollerel.BelraRo.config;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** View binding of layout airspace_obstacles (written by hand, as ViewBinding would generate it). */
public final class AirspaceObstaclesBinding {
    public final RelativeLayout root;
    public final LinearLayout bottomBar;
    public final Button cancelDownloadButton;
    public final Button clearCacheButton;
    public final RecyclerView listChannels;
    public final Button refreshButton;
    public final LinearLayout topBar;
    public final ProgressBar webProgress;
    public final TextView webStatus;
    /** The country list (= listChannels). */
    public final RecyclerView recyclerView;

    /**
     * Takes the root and eight child views in the order of this parameter list. Three parameters
     * are Buttons and two are LinearLayouts, so swapping two of them would still compile and bind
     * the wrong widget.
     */
    public AirspaceObstaclesBinding(RelativeLayout root, LinearLayout bottomBar, Button cancelDownloadButton,
                                    Button clearCacheButton, RecyclerView listChannels, Button refreshButton,
                                    LinearLayout topBar, ProgressBar webProgress, TextView webStatus) {
        this.root = root;
        this.bottomBar = bottomBar;
        this.cancelDownloadButton = cancelDownloadButton;
        this.clearCacheButton = clearCacheButton;
        this.listChannels = listChannels;
        this.refreshButton = refreshButton;
        this.topBar = topBar;
        this.webProgress = webProgress;
        this.webStatus = webStatus;
        // Copies the listChannels reference rather than taking a separate view, so an adapter set
        // through either name drives the same list.
        this.recyclerView = listChannels;
    }

    /**
     * Returns the RelativeLayout passed in as root.
     */
    public RelativeLayout getRoot() {
        return root;
    }
}
