/*
 * Declares the callbacks a job handler implements: numeric actions, job start with JobParameters,
 * and Intents.
 */
package app.core;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobCallback {
        boolean handleAction(int action);

        void onStartJob(JobParameters params);

        void handleIntent(Intent intent);
    }
