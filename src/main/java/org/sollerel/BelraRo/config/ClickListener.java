/*
 * Routes button clicks to data jobs by mode: 0 starts the obstacle update, 1 deletes obstacles, 2
 * starts the airspace update, and any other value cancels it.
 */
package org.sollerel.BelraRo.config;

import android.view.View;

import org.sollerel.BelraRo.airspace.webservice.AirspaceDownloader;

public final class ClickListener implements View.OnClickListener {
    public final int mode;

    public ClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View it) {
        switch (mode) {
            case 0: {
                ObstacleJobs.startObstacleUpdate();
                return;
            }
            case 1: {
                ObstacleJobs.deleteObstacles();
                return;
            }
            case 2: {
                AirspaceDownloader.startUpdate();
                return;
            }
            default: {
                AirspaceDownloader.cancel();
                return;
            }
        }
    }
}
