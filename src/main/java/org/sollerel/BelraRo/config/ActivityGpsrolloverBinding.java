/*
 * Holds the views of the GPS rollover screen in final fields that one constructor fills. Several
 * views are also stored under a second or third name, and each alias refers to the same object as
 * its original field. Text or listeners set through any of those names therefore act on one view.
 * Nothing in the class inflates a layout or looks up views, so the caller hands in views that have
 * already been found.
 */
package org.sollerel.BelraRo.config;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of layout activity_gpsrollover (GpsRolloverActivity), as view binding would hold them. */
public final class ActivityGpsrolloverBinding {
    public final ConstraintLayout root;
    public final TextView description;
    public final TextView gpsLabel;
    public final TextView gpsTime;
    public final FrameLayout gpsTimeHelp;
    public final FrameLayout offsetBuiltInHelp;
    public final TextView offsetBuiltInValue;
    public final FrameLayout offsetHelp;
    public final TextView offsetLabel;
    public final TextView offsetValue;
    public final Button resetBtn;
    public final TextView sntpLabel;
    public final TextView sntpTime;
    public final Button synchronizeBtn;

    /** The same views under the names the activity's helpers use. */
    public final Button synchronizeButton;
    public final Button resetButton;
    /** Network (SNTP) time, or what it waits for. */
    public final TextView statusText;
    /**
     * Second alias of sntpTime, alongside statusText.
     */
    public final TextView rolloverTimeView;
    /** GPS time, or what it waits for. */
    public final TextView infoText;
    /**
     * Second alias of gpsTime, alongside infoText.
     */
    public final TextView fixTimeView;
    /** The offset of the current fix. */
    public final TextView detailText;
    /**
     * Second alias of offsetValue, alongside detailText.
     */
    public final TextView offsetView;

    /**
     * Takes the fourteen views in the order of this parameter list. Several parameters share the
     * type TextView or FrameLayout, so the order must match the fields they are meant for.
     */
    public ActivityGpsrolloverBinding(ConstraintLayout root, TextView description, TextView gpsLabel, TextView gpsTime,
            FrameLayout gpsTimeHelp, FrameLayout offsetBuiltInHelp, TextView offsetBuiltInValue, FrameLayout offsetHelp,
            TextView offsetLabel, TextView offsetValue, Button resetBtn, TextView sntpLabel, TextView sntpTime,
            Button synchronizeBtn) {
        this.root = root;
        this.description = description;
        this.gpsLabel = gpsLabel;
        this.gpsTime = gpsTime;
        this.gpsTimeHelp = gpsTimeHelp;
        this.offsetBuiltInHelp = offsetBuiltInHelp;
        this.offsetBuiltInValue = offsetBuiltInValue;
        this.offsetHelp = offsetHelp;
        this.offsetLabel = offsetLabel;
        this.offsetValue = offsetValue;
        this.resetBtn = resetBtn;
        this.sntpLabel = sntpLabel;
        this.sntpTime = sntpTime;
        this.synchronizeBtn = synchronizeBtn;
        // No further views arrive from here on. Each following assignment copies a reference
        // stored above, so an alias can never point at a different view than its original.
        this.synchronizeButton = synchronizeBtn;
        this.resetButton = resetBtn;
        // Four names share the two time views: sntpTime backs statusText and rolloverTimeView, and
        // gpsTime backs infoText and fixTimeView.
        this.statusText = sntpTime;
        this.rolloverTimeView = sntpTime;
        this.infoText = gpsTime;
        this.fixTimeView = gpsTime;
        this.detailText = offsetValue;
        this.offsetView = offsetValue;
    }

    /**
     * Returns the outermost view of the layout, which is the same object as the root field.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
