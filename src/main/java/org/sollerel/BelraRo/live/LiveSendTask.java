/*
 * Runs one step of a live sending session. Mode 0 closes an idle websocket. Any other mode sends
 * queued trackpoints or, once nothing is outstanding, either the landing notice or a rescheduled
 * sendTask. All reads and writes of session state happen inside a block synchronized on the
 * session, while the actual sendMessage calls are posted to the session's handler.
 */
package org.sollerel.BelraRo.live;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.sollerel.BelraRo.DetectedXCActivity;
import org.sollerel.BelraRo.TracklogWriter;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.LandingDetectionMode;
import org.sollerel.BelraRo.util.PlacesPaymentsDb;
import org.sollerel.BelraRo.util.Logger;

public final class LiveSendTask implements Runnable {
    public int mode;
    public final LiveSenderWorker session;

    public LiveSendTask(LiveSenderWorker session) {
        this(session, 0);
        mode = 0;
    }

    public LiveSendTask(LiveSenderWorker session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    /**
     * The marker argument is never read; passing one only selects mode 1.
     */
    public LiveSendTask(LiveSenderWorker session, Object marker) {
        this(session, 1);
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            // The null check and the disconnect run under the session lock, so other code
            // synchronized on the session cannot replace ws between them.
            synchronized(session) {
                if (session.ws == null) {
                    return;
                }
                Logger.logErrorTagged("livetrack", "Disconnecting Idle WS connection.");
                session.ws.disconnect();
            }
            break;
        case 1: default:
            sendPendingData();
        }
    }

    private void sendPendingData() {
        synchronized (session) {
            if (session.ws == null) {
                return;
            }
            // Nothing is outstanding, meaning no unsent batch and an empty queue, so the oldest
            // pending time resets to 0.
            if ((session.pendingTrackpoints == null) && (session.trackpointQueue.isEmpty())) {
                session.fp.liveStatus.oldestPendingTime.set(0L);
                if (session.landed) {
                    Logger.logDebugTagged("live-send", "live-send XCLanding");
                    boolean flightFinal = false;
                    // The landing is final only when sending final flights is enabled and landing
                    // detection is on, and then only if its tracklog file is not already a row in
                    // Tracklogs.
                    if ((Boolean) AppConfig.liveSendFlightFinal.value()
                            && AppConfig.landingDetection.value() != LandingDetectionMode.LANDING_NODETECTION) {
                        flightFinal = true;
                        String filename = session.flightFilePath;
                        if (filename != null) {
                            // not final when the tracklog is already stored in the database
                            boolean inTracklogs = false;
                            SQLiteDatabase db = PlacesPaymentsDb.openDatabase();
                            // The finally block closes the database even when the query throws.
                            try {
                                Cursor cursor = db.rawQuery("select count(*) from Tracklogs where Filename=?",
                                        new String[]{filename});
                                if (cursor.moveToNext()) {
                                    inTracklogs = cursor.getInt(0) > 0;
                                }
                                cursor.close();
                            } finally {
                                PlacesPaymentsDb.closeDatabase();
                            }
                            if (inTracklogs) {
                                flightFinal = false;
                            }
                        }
                    }
                    TracklogWriter flightLog = session.fp.flightLog;
                    // Without a flight log, faiCompliant is sent as false.
                    LiveProto.XCLanding xcLanding = new LiveProto.XCLanding(flightFinal, flightLog != null ? flightLog.faiCompliant : false);
                    // The send is posted, so it runs later on the handler's thread, outside this
                    // lock.
                    session.handler.post(() -> session.sendMessage(xcLanding));
                    session.fp.liveStatus.setState(LiveInitState.LIVE_SENDING_LANDING);
                } else if (session.running) {
                    // Removing first leaves one pending sendTask on this handler, which runs again
                    // after ackIntervalMs.
                    session.handler.removeCallbacks(session.sendTask);
                    session.handler.postDelayed(session.sendTask, session.ackIntervalMs);
                    session.fp.liveStatus.setState(LiveInitState.LIVE_WAITING);
                }
            } else {
                // An existing batch is sent again unchanged; a new one is built only when
                // pendingTrackpoints is null.
                if (session.pendingTrackpoints == null) {
                    // Copies up to 1000 points from the head of the queue without removing them,
                    // e.g. 2500 queued gives 1000 and 40 queued gives 40.
                    int size = Math.min(session.trackpointQueue.size(), 1000);
                    session.pendingTrackpoints = new ArrayList<LiveTrackpointHP>();
                    for (LiveTrackpointHP tp : (ConcurrentLinkedDeque<LiveTrackpointHP>) session.trackpointQueue) {
                        if (session.pendingTrackpoints.size() >= size) {
                            break;
                        }
                        session.pendingTrackpoints.add(tp);
                    }
                    // The oldest pending time is the first queued point's timestamp, in epoch
                    // milliseconds.
                    session.fp.liveStatus.oldestPendingTime.set(((LiveTrackpointHP) session.trackpointQueue.getFirst()).timestamp.getTimeInMillis());
                }
                DetectedXCActivity xcActivity = DetectedXCActivity.fromType(session.fp.activityType.get());
                // Each chunk carries the current wind estimate, the detected activity and its
                // confidence alongside the points.
                LiveProto.AdditionalInfo info = new LiveProto.AdditionalInfo(session.fp.windEstimator.getWind(), xcActivity, session.fp.activityConfidence.get());
                LiveProto.XCSendChunkHP op = new LiveProto.XCSendChunkHP(session.pendingTrackpoints, info);
                session.handler.post(() -> session.sendMessage(op));
                session.fp.liveStatus.setState(LiveInitState.LIVE_SENDING_DATA);
            }
        }
    }
}
