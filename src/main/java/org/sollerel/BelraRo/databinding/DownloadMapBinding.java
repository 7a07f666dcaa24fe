/*
 * Gives typed access to the views of the map download screen. inflate builds the layout and hands
 * its root to bind, which collects each child view into a final field. getRoot returns the
 * LinearLayout root for the caller to place on screen.
 */
package org.sollerel.BelraRo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

/** View binding of layout download_map (written by hand as the ViewBinding generator would). */
public final class DownloadMapBinding {
    public final LinearLayout rootView;
    public final TextView openandromapTeaser;
    public final LinearLayout extractDir;
    public final TextView extractDirPath;
    public final Button extractDirBtn;
    public final Spinner fileSource;
    public final ListView listDownloads;
    public final ListView listFiles;

    private DownloadMapBinding(LinearLayout rootView, TextView openandromapTeaser, LinearLayout extractDir,
                               TextView extractDirPath, Button extractDirBtn, Spinner fileSource,
                               ListView listDownloads, ListView listFiles) {
        this.rootView = rootView;
        this.openandromapTeaser = openandromapTeaser;
        this.extractDir = extractDir;
        this.extractDirPath = extractDirPath;
        this.extractDirBtn = extractDirBtn;
        this.fileSource = fileSource;
        this.listDownloads = listDownloads;
        this.listFiles = listFiles;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root is attached nowhere and gets no layout parameters
     * from a container.
     */
    public static DownloadMapBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DownloadMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout parameters are resolved against it.
        // Attaching happens separately below, so parent must not be null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.download_map, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * Each field takes whatever findViewById returns, so a view missing from the layout leaves its
     * field null instead of throwing. The root must be a LinearLayout, or the cast throws
     * ClassCastException.
     */
    public static DownloadMapBinding bind(View rootView) {
        return new DownloadMapBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.openandromapTeaser),
                rootView.findViewById(R.id.extractDir),
                rootView.findViewById(R.id.extractDirPath),
                rootView.findViewById(R.id.extractDirBtn),
                rootView.findViewById(R.id.fileSource),
                rootView.findViewById(R.id.listDownloads),
                rootView.findViewById(R.id.listFiles));
    }
}
