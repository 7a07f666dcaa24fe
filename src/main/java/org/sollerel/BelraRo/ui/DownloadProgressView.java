/*
 * Shows the progress of one Download. A main bar tracks the current file, a second bar counts
 * files when there are two or more, and the view also shows the bytes received, the current file
 * name, and an error box with a retry button. updateViews reads a fresh DownloadState on each call
 * and redraws from it. Nothing in the view subscribes to changes, so it must be called again
 * whenever the state changes.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.DownloadState;
import org.sollerel.BelraRo.util.UnitFormatter2;

public class DownloadProgressView extends FrameLayout {
    /** A download shown by the view: its progress, and a new try after an error. */
    public interface Download {
        DownloadState getState();

        void retry();
    }

    /**
     * May be null; then retry taps are ignored and updateViews only hides the error box.
     */
    public Download download;
    public View errorContainer;
    public TextView errorText;
    public ProgressBar progressBar;
    public ProgressBar progressBar2;
    public TextView progressText;
    public TextView sizeText;

    public final void init(Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.downloadprogressview, null));
        findViewById(R.id.downloadProgressRetryButton).setOnClickListener(v -> {
            if (this.download != null) {
                this.download.retry();
            }
        });
        this.progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        this.progressBar2 = (ProgressBar) findViewById(R.id.downloadProgressBar2);
        this.errorContainer = findViewById(R.id.downloadProgressErrorContainer);
        this.errorText = (TextView) findViewById(R.id.downloadProgressErrorText);
        this.sizeText = (TextView) findViewById(R.id.downloadProgressSize);
        this.progressText = (TextView) findViewById(R.id.downloadProgressText);
        updateViews();
    }

    public final void updateViews() {
        if (this.download == null) {
            this.errorContainer.setVisibility(View.GONE);
            return;
        }
        DownloadState s = this.download.getState();
        // An error makes the main bar indeterminate, but the file branch below may make it
        // determinate again when a current size is known.
        if (s.errorMessage != null) {
            this.errorContainer.setVisibility(View.VISIBLE);
            this.errorText.setText(s.errorMessage);
            this.progressBar.setIndeterminate(true);
        } else {
            this.errorContainer.setVisibility(View.GONE);
        }
        // The files bar appears only for downloads of two or more files, and the file in progress
        // counts once any of its bytes have arrived: 2 completed, 3 remaining and bytes flowing
        // shows 3 of 5.
        if (s.completedFiles + s.remainingFiles >= 2) {
            this.progressBar2.setVisibility(View.VISIBLE);
            this.progressBar2.setMax(s.completedFiles + s.remainingFiles);
            this.progressBar2.setProgress(s.completedFiles + (s.currentBytes > 0 ? 1 : 0));
        } else {
            this.progressBar2.setVisibility(View.GONE);
        }
        // Size is the total so far, finished files plus the current one, and the text is blank
        // while nothing has been received.
        if (s.completedBytes + s.currentBytes > 0) {
            this.sizeText.setText(String.format("%s", new Object[]{UnitFormatter2.formatBytes(s.completedBytes + s.currentBytes)}));
        } else {
            this.sizeText.setText("");
        }
        if (s.remainingFiles >= 1) {
            TextView textView = this.progressText;
            String textView2 = s.currentName != null ? s.currentName : "";
            textView.setText(textView2);
            // A negative current size can't serve as a maximum, so the bar is left indeterminate.
            if (s.currentSize >= 0) {
                this.progressBar.setMax(s.currentSize);
                this.progressBar.setProgress(s.currentBytes);
                this.progressBar.setIndeterminate(false);
                return;
            }
            this.progressBar.setIndeterminate(true);
        } else {
            // With no files remaining, the bar shows full if any file completed and empty
            // otherwise.
            this.progressBar.setIndeterminate(false);
            this.progressBar.setMax(1);
            this.progressBar.setProgress(s.completedFiles == 0 ? 0 : 1);
            this.progressText.setText("");
        }
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
