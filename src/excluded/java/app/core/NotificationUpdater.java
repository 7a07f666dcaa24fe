/*
 * Runs one of three jobs chosen by mode, all working on the shared state object and flag. Mode 0
 * invokes a PendingCall's target. Mode 1 applies a default data-collection setting to an
 * AnalyticsFrontend's host and logs mismatches. Any other mode refreshes TrackService's
 * notification from flight info and then reposts the RepeatingTask's task, so each run schedules
 * the next.
 */
package app.core;

import android.os.Handler;

import flight.DebugFlags;

import java.util.Locale;

import org.sollerel.BelraRo.AltSource;
import org.sollerel.BelraRo.LocationFix;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.live.LiveInitState;
import org.sollerel.BelraRo.util.Logger;

import timing.RepeatingTask;

/**
 * Runnable shared by several tasks; {@code mode} selects which one runs.
 */
public final class NotificationUpdater implements Runnable {

    /**
     * The variant argument is ignored, so this builds the same notification-loop instance as the
     * one-argument constructor.
     */
    public NotificationUpdater(RepeatingTask task, int variant) {
        this(task);
    }


    /**
     * Values 0 and 1 pick the PendingCall and analytics jobs; any other value, including the 2 set
     * by the RepeatingTask constructor, runs the notification job.
     */
    public int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                PendingCall pending = (PendingCall) state;
                pending.target.invoke();
                return;
            case 1:
                // Captured before the default is replaced, so a status change caused by the new
                // default can be detected below.
                boolean wasEnabled = ((AnalyticsHost) ((AnalyticsFrontend) state).host).isDataCollectionEnabled();
                AnalyticsHost host = (AnalyticsHost) ((AnalyticsFrontend) state).host;
                Boolean previous = host.defaultDataCollection;
                boolean wasDefault = false;
                if (previous != null && host.defaultDataCollection.booleanValue()) {
                    wasDefault = true;
                }
                ((AnalyticsHost) ((AnalyticsFrontend) state).host).defaultDataCollection = trivialShown;
                // A null previous default counts as false, so previous true with trivialShown true
                // logs "already set"; the field is reassigned either way.
                if (wasDefault == trivialShown) {
                    AnalyticsHost.ensureInitialized(((AnalyticsHost) ((AnalyticsFrontend) state).host).log);
                    ((AnalyticsHost) ((AnalyticsFrontend) state).host).log.debug.logValue("Default data collection state already set to", Boolean.valueOf(trivialShown));
                }
                // When the status changed, the warning fires only if it still disagrees with the
                // new default; when it stayed the same, the else branch logs the warning
                // regardless.
                if (((AnalyticsHost) ((AnalyticsFrontend) state).host).isDataCollectionEnabled() != wasEnabled) {
                    boolean nowEnabled = ((AnalyticsHost) ((AnalyticsFrontend) state).host).isDataCollectionEnabled();
                    AnalyticsHost hostAfter = (AnalyticsHost) ((AnalyticsFrontend) state).host;
                    Boolean current = hostAfter.defaultDataCollection;
                    if (nowEnabled != (current != null && current.booleanValue())) {
                        AnalyticsHost.ensureInitialized(((AnalyticsHost) ((AnalyticsFrontend) state).host).log);
                        ((AnalyticsHost) ((AnalyticsFrontend) state).host).log.warn.logValues(trivialShown, wasEnabled, "Default data collection is different than actual status");
                    }
                } else {
                    AnalyticsHost.ensureInitialized(((AnalyticsHost) ((AnalyticsFrontend) state).host).log);
                    ((AnalyticsHost) ((AnalyticsFrontend) state).host).log.warn.logValues(trivialShown, wasEnabled, "Default data collection is different than actual status");
                }
                ((AnalyticsFrontend) state).refresh();
                return;
            default:
                try {
                    FixProcessor info = TrackService.flightInfo;
                    // With the trivial setting on, the fixed text is posted once; otherwise
                    // trivialShown is cleared so a later switch back posts it again.
                    if ((Boolean) AppConfig.trivialNotification.get()) {
                        showTrivialNotification();
                    } else {
                        trivialShown = false;
                        buildNotificationText(info);
                    }
                } catch (Exception ex) {
                    // Logged rather than rethrown, so the finally block still reschedules the
                    // loop.
                    Logger.logErrorWithException("Exception during setting notification", ex);
                } finally {
                    // Runs even when building the notification failed, keeping the update loop
                    // alive.
                    RepeatingTask task = (RepeatingTask) state;
                    ((Handler) task.handler).postDelayed((NotificationUpdater) task.task, task.interval);
                }
        }
    }

    public NotificationUpdater(RepeatingTask task) {
        mode = 2;
        state = task;
        this.trivialShown = false;
    }

    /**
     * The state is a RepeatingTask, PendingCall or AnalyticsFrontend depending on mode; each case
     * casts it, so a mismatched pairing throws ClassCastException.
     */
    public final Object state;
    // Mode 1: requested default data collection state; mode 2: whether the trivial notification was shown.
    public boolean trivialShown;

    public NotificationUpdater(int mode, Object obj, boolean flag) {
        this.mode = mode;
        this.state = obj;
        this.trivialShown = flag;
    }

    /**
     * Joins the source, GPS, livetracking and airtime parts with "; " and posts them under
     * notification id 1, replacing the earlier one.
     */
    public final void buildNotificationText(FixProcessor info) {
        StringBuilder sb = new StringBuilder();
        // In IGC replay only the replay label comes before the airtime; GPS and livetracking
        // status are skipped.
        if (AppConfig.locationSource.get() == AltSource.IGC) {
            sb.append(AppConfig.getString(R.string.notifIGCReplay));
        } else {
            sb.append(AppConfig.getString(R.string.notifGps));
            sb.append(": ");
            // Only gpsState 4 gives the OK text; any other value reports KO.
            if (info.gpsState == 4) {
                sb.append(AppConfig.getString(R.string.notifGpsOK));
            } else {
                sb.append(AppConfig.getString(R.string.notifGpsKO));
            }
            if ((Boolean) AppConfig.livetrackingEnabled.get()) {
                sb.append("; ");
                sb.append(AppConfig.getString(R.string.notifLivetracking));
                sb.append(": ");
                if (DebugFlags.flying) {
                    // Reports failure with the error description when disconnected or reconnecting
                    // after a disconnect; connecting from any other previous state still shows OK.
                    if (info.liveStatus.state == LiveInitState.LIVE_DISCONNECTED || (info.liveStatus.state == LiveInitState.LIVE_CONNECTING && info.liveStatus.previousState == LiveInitState.LIVE_DISCONNECTED)) {
                        sb.append(AppConfig.getString(R.string.notifLivetrackingKO));
                        sb.append(info.liveStatus.describeError());
                    } else {
                        sb.append(AppConfig.getString(R.string.notifLivetrackingOK));
                    }
                } else {
                    sb.append(AppConfig.getString(R.string.notifLivetrackingWaitingForTakeoff));
                }
            }
        }

        // Re-reads TrackService.flightInfo instead of the info argument.
        FixProcessor current = TrackService.flightInfo;
        String airtime = "";
        LocationFix location = current.getLastFix();
        if (location != null) {
            if (DebugFlags.flying) {
                long takeoffTime = current.takeoffTime;
                long fixTime = location.time;
                // Whole minutes since takeoff: 5,430,000 ms gives 90, formatted as 1:30. A fix
                // under a minute before takeoff truncates to 0 and shows 0:00.
                long time = (fixTime - takeoffTime) / 60000;
                if (time >= 0) {
                    airtime = String.format(Locale.ENGLISH, "%d:%02d", Long.valueOf(time / 60), Long.valueOf(time % 60));
                }
            }
        }
        // Airtime stays empty without a fix, on the ground, or for negative minutes, and then the
        // part is omitted.
        if (!airtime.equals("")) {
            sb.append("; ");
            sb.append(AppConfig.getString(R.string.notifAirtime));
            sb.append(": ");
            sb.append(airtime);
        }
        RepeatingTask task = (RepeatingTask) state;
        TrackService trackService = (TrackService) task.owner;
        String string = sb.toString();
        trackService.notificationManager.notify(1, trackService.buildNotification(string));
    }

    public final void showTrivialNotification() {
        // Notifies only on the first call after trivialShown was cleared, so later intervals leave
        // the fixed text untouched.
        if (!trivialShown) {
            RepeatingTask task = (RepeatingTask) state;
            TrackService trackService = (TrackService) task.owner;
            String str = AppConfig.getString(R.string.notifTrivial);
            trackService.notificationManager.notify(1, trackService.buildNotification(str));
            trivialShown = true;
        }
    }
}
