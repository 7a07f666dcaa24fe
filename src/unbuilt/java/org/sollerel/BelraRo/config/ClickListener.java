package org.sollerel.BelraRo.config;

import android.view.View;

import org.sollerel.BelraRo.airspace.webservice.AirspaceClearCoroutine;
import org.sollerel.BelraRo.airspace.webservice.AirspaceService;
import org.sollerel.BelraRo.airspace.webservice.AirspaceUpdateCoroutine;
import org.sollerel.BelraRo.airspace.webservice.ObstacleDeleteCoroutine;
import org.sollerel.BelraRo.airspace.webservice.ObstacleService;
import org.sollerel.BelraRo.airspace.webservice.ObstacleUpdateCoroutine;

public final class ClickListener implements View.OnClickListener {
    public final int mode;

    public ClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View it) {
        switch (mode) {
            case 0: {
                if (!ObstacleService.updating) {
                    kotlinx.coroutines.q1_2 previousJob = ObstacleService.updateJob;
                    ObstacleService.updateJob = kotlinx.coroutines.a0_2.n(ObstacleService.instance,
                            kotlinx.coroutines.i0_2.c,
                            new ObstacleUpdateCoroutine(previousJob, null),
                            2);
                }
                return;
            }
            case 1: {
                kotlinx.coroutines.i1_2 job = ObstacleService.updateJob;
                if (job != null) {
                    job.w(null);
                }
                ObstacleService.updateJob = null;
                kotlinx.coroutines.a0_2.n(ObstacleService.instance, kotlinx.coroutines.i0_2.c,
                        new ObstacleDeleteCoroutine(null), 2);
                return;
            }
            case 2: {
                kotlinx.coroutines.a0_2.q(new AirspaceClearCoroutine(null));
                return;
            }
            default: {
                kotlinx.coroutines.q1_2 previousJob = AirspaceService.updateJob;
                AirspaceService.updateJob = kotlinx.coroutines.a0_2.n(AirspaceService.instance,
                        kotlinx.coroutines.i0_2.c,
                        new AirspaceUpdateCoroutine(previousJob, null),
                        2);
                return;
            }
        }
    }
}
