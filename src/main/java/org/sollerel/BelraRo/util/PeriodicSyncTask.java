package org.sollerel.BelraRo.util;

import android.os.AsyncTask;

import org.sollerel.BelraRo.config.AppConfig;

/** The hourly background sync (PlacesPaymentsDb.checkPeriodicUpdate): sends the payments the server has not confirmed yet. */
public final class PeriodicSyncTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        // Any exception is logged and swallowed, so unsent payments wait for the next hourly run.
        try {
            DBPayments.syncPayments(AppConfig.getContext());
        } catch (Exception e) {
            Logger.logErrorWithException("PeriodicSyncTask", e);
        }
        return null;
    }
}
