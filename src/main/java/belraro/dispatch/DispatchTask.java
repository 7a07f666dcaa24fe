/*
 * Runs one of several jobs picked by `kind`, using the shared `owner` and `arg` fields as its
 * inputs and, for the network jobs, as the slot for the open socket. Kinds 20 and 21 are listener
 * loops: `run` restarts `readNetworkInput` after failures, and that method feeds each received UDP
 * or TCP text line to the sensor's parser and marks the sensor connected or disconnected. Kind 22
 * reads an IGC file and posts the outcome to the detail activity's handler. Kind 24 reduces and
 * resamples the track, searches it for the best closed triangles and the best two-point and
 * five-point distances, then posts a kind-23 task whose `owner` is the kind-24 task, so it can
 * reach the activity and hand over the results. Kind 25 plays a sound and shows text or dialogs
 * for a flight event, and kind 26 attaches a selection listener to a spinner.
 */
package belraro.dispatch;

import android.app.Dialog;
import android.os.SystemClock;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.sollerel.BelraRo.events.FlightEvent;
import org.sollerel.BelraRo.events.FlightEventType;
import org.sollerel.BelraRo.events.DebugFlags;

import geodesy.Geodesy;

import org.sollerel.BelraRo.tracklog.IgcFile;

import org.sollerel.BelraRo.sensors.TcpSensor;

import org.sollerel.BelraRo.DispatchRunnable;
import org.sollerel.BelraRo.PendingState;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.activelook.GlassManager;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.CancelListener;
import org.sollerel.BelraRo.config.GenericDialogClickListener;
import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.sensors.UdpSensor;
import org.sollerel.BelraRo.navig.DialogButtonListener;
import org.sollerel.BelraRo.tracklog.FlightOptimizer;
import org.sollerel.BelraRo.tracklog.TrackPoint;
import org.sollerel.BelraRo.tracklog.TrackReduction;
import org.sollerel.BelraRo.tracklog.TrackSegments;
import org.sollerel.BelraRo.tracklog.TracklogDetailActivity;
import org.sollerel.BelraRo.tracklog.TracklogRoutesFragment;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.util.Logger;

import org.sollerel.BelraRo.tracklog.ReadResultRunnable;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch taken in `run` and in `readNetworkInput`; values without a case make
     * `run` do nothing.
     */
    public int kind;
    /**
     * Receiver of the job: a sensor, an activity, a listener, or, for kind 23, the kind-24 task
     * that created it.
     */
    public Object owner;
    /**
     * Input of the job, or, for kinds 20 and 21, the socket currently open so the catch and
     * finally blocks can close it.
     */
    public Object arg;

    /**
     * Kind 26 attaches `owner` as the item-selected listener of the Spinner in `arg`, so both
     * fields must be set before `run`.
     */
    public DispatchTask() {
        this.kind = 26;
    }

    public DispatchTask(int kind, Object action) {
        this.kind = kind;
        this.owner = action;
    }

    /**
     * The int argument is ignored; the task is always a TCP listener of kind 21.
     */
    public DispatchTask(TcpSensor connection, int unusedKind) {
        this(connection);
    }

    public DispatchTask(Object action, int kind, Object arg) {
        this.kind = kind;
        this.owner = action;
        this.arg = arg;
    }

    /**
     * The first argument becomes `arg` and the second `owner`, the reverse of the `(Object, int,
     * Object)` constructor.
     */
    public DispatchTask(Object o, Object actionObject, int kind) {
        this.kind = kind;
        this.arg = o;
        this.owner = actionObject;
    }

    /**
     * Kind 20 is the UDP listener.
     */
    public DispatchTask(UdpSensor connection) {
        this(20, connection);
    }


    public DispatchTask(TcpSensor connection) {
        this.kind = 21;
        this.owner = connection;
        this.arg = null;
    }

    @Override
    public final void run() {
        // Each case returns, so exactly one job runs per call.
        switch (this.kind) {
            case 20: {
                // `Thread.interrupted()` clears the interrupt flag, so once it has returned true
                // the loop must leave through the `break` below and not test the flag again.
                while (!Thread.interrupted()) {
                    try {
                        readNetworkInput();
                    } catch (InterruptedIOException e) {
                    } catch (Exception e) {
                        // An `InterruptedIOException` skips this block and reaches the `break`;
                        // other failures are logged and retried unless the thread was interrupted.
                        if (!Thread.interrupted()) {
                            Logger.logErrorWithException("UDPConnect", e);
                            // `SystemClock.sleep` does not throw on interrupt, so a stop request
                            // made during the 10 s wait is seen by the loop test afterwards.
                            SystemClock.sleep(10000L);
                            continue;
                        }
                    }
                    // Reached when `readNetworkInput` returns normally, which only happens after
                    // it has consumed an interrupt, or when an exception came with an interrupt.
                    break;
                }
                Logger.logInfoTagged("NetworkConnection", "Stopped network listener.");
                return;
            }
            case 21: {
                // Same restart loop as the UDP case, with TCP-specific logging; the TCP method
                // also retries internally with its own backoff.
                while (!Thread.interrupted()) {
                    try {
                        readNetworkInput();
                    } catch (InterruptedIOException e) {
                    } catch (Exception e) {
                        if (!Thread.interrupted()) {
                            Logger.logErrorWithException("TCPConnect", e);
                            SystemClock.sleep(10000L);
                            continue;
                        }
                    }
                    break;
                }
                Logger.logInfoTagged("NetworkConnection", "Stopped network listener.");
                return;
            }
            case 22: {
                IgcFile igcFile = null;
                int messageRes;
                try {
                    // `arg` is the path of the file. Other exceptions from `read` are not caught
                    // here and end the task without posting anything.
                    igcFile = IgcFile.read((String) this.arg);
                    Logger.logDebug(String.format("TracklogDetailActivity igc file has been read (%s): %s", (String) this.arg, igcFile));
                    // The invalid-file message is the default. When `read` runs out of memory,
                    // `igcFile` stays null and the out-of-memory message replaces it.
                    messageRes = R.string.tracklogDetailErrorReadIGCInvalidFile;
                } catch (OutOfMemoryError e) {
                    messageRes = R.string.tracklogDetailErrorReadIGCOutOfMemory;
                }
                // The result runnable is posted to the activity's handler, which runs it there
                // rather than on this thread.
                ReadResultRunnable uiRunnable = new ReadResultRunnable(this);
                uiRunnable.file = igcFile;
                uiRunnable.errorRes = messageRes;
                ((TracklogDetailActivity) this.owner).handler.post(uiRunnable);
                return;
            }
            case 23: {
                // `owner` is the kind-24 task that posted this one, and that task's `owner` is the
                // activity.
                TracklogDetailActivity tracklogDetailActivity = (TracklogDetailActivity) ((DispatchTask) this.owner).owner;
                TrackSegments segments = (TrackSegments) this.arg;
                // Kept in a static field as well as in the fragment, so the computed segments
                // outlive this activity instance.
                TracklogDetailActivity.cachedChartData = segments;
                TracklogRoutesFragment infoView = tracklogDetailActivity.chartFragment;
                infoView.routes = segments;
                infoView.updateRoutes();
                return;
            }
            case 24: {
                // optimizes the track: free distance and closed triangles
                TracklogDetailActivity tracklogDetailActivity = (TracklogDetailActivity) this.owner;
                // The method works on a local array; when the track is reduced below, `track` is
                // rebound to the new array and the file's points are not changed.
                TrackPoint[] track = (TrackPoint[]) ((IgcFile) this.arg).points;

                // long tracks are reduced to 150 significant points and resampled to 500 points
                if (track.length > 150) {
                    // `feature` holds the indices of the chosen points in track order. `prev[i]`
                    // is the candidate index to insert in the gap after `feature[i]`, and
                    // `cost[i]` is its score; a negative `prev` means the gap offers no candidate.
                    int[] feature = new int[150];
                    int[] prev = new int[149];
                    double[] cost = new double[149];

                    // Both end points are always kept, and the first gap is scored before the loop
                    // starts.
                    feature[0] = 0;
                    feature[1] = track.length - 1;
                    TrackReduction.farthestPoint(track, feature, prev, cost, 0);

                    // Each pass inserts one point, so after 148 passes `feature` holds 150
                    // indices.
                    for (int n_rdp = 2; n_rdp < 150; n_rdp++) {
                        int best = -1;
                        double bestCost = -1;
                        for (int i = 0; i < n_rdp - 1; i++) {
                            // Picks the gap with the largest cost among the `n_rdp - 1` gaps that
                            // have a candidate; on equal costs the earlier gap wins.
                            if (prev[i] >= 0 && (best < 0 || bestCost < cost[i])) {
                                bestCost = cost[i];
                                best = i;
                            }
                        }
                        // Shifts the features after the chosen gap, and the gap data with them,
                        // one slot right, opening slot `best + 1` for the new point.
                        feature[n_rdp] = feature[n_rdp - 1];
                        for (int i = n_rdp - 1; i > best + 1; i--) {
                            feature[i] = feature[i - 1];
                            prev[i] = prev[i - 1];
                            cost[i] = cost[i - 1];
                        }
                        // The inserted point splits gap `best` in two, so both halves are scored
                        // again by the next two calls.
                        feature[best + 1] = prev[best];
                        TrackReduction.farthestPoint(track, feature, prev, cost, best);
                        TrackReduction.farthestPoint(track, feature, prev, cost, best + 1);
                    }

                    final int taskArea = 500;

                    TrackPoint[] newTrack = new TrackPoint[taskArea];
                    int j;
                    int k = 0;
                    for (int i = 0; i < 149; i++) {
                        newTrack[k] = track[feature[i]];
                        // `j` is the output slot of the next feature, proportional to its track
                        // index. Example: with 1001 points, feature index 300 maps to 300*499/1000
                        // = 149.
                        j = (feature[i + 1] * (taskArea - 1)) / (track.length - 1);
                        for (int l = k + 1; l < j; l++) {
                            // Slots between two features are filled by linear interpolation of
                            // track indices. Example: features 100 and 300 in slots 49 and 149
                            // give slot 99 the index 100 + 200*50/100 = 200.
                            newTrack[l] = track[feature[i] + (feature[i + 1] - feature[i]) * (l - k) / (j - k)];
                        }
                        k = j;
                    }
                    // The last feature is the track's last point, so the final slot always holds
                    // the landing point.
                    newTrack[taskArea - 1] = track[feature[149]];
                    track = newTrack;
                }

                // The closing allowance is either a fixed distance or a share of the triangle
                // perimeter, and the other term is zero.
                boolean closingPercentage = AppConfig.isClosingPercentage();
                double closing = AppConfig.closingThreshold();
                double threshold = closingPercentage ? 0 : closing;
                // Example: with a percentage of 20, a perimeter of 30000 allows a closing gap of
                // 30000*0.2 + 0 = 6000.
                double thresholdPercentage = closingPercentage ? closing / 100 : 0;

                TrackSegments segments = new TrackSegments();

                int n_track = track.length;

                // Distances between all pairs `i < j` are packed into a triangular array addressed
                // by `pairIndex`; 500 points need 124750 entries.
                final double[] d = new double[n_track * (n_track - 1) / 2];
                for (int i = 0; i < n_track; i++)
                    for (int j = i + 1; j < n_track; j++) {
                        int k = FlightOptimizer.pairIndex(n_track, i, j);
                        d[k] = Geodesy.haversineDistance(track[i].latitude, track[i].longitude, track[j].latitude, track[j].longitude);
                    }

                // s holds the shortest closing distance of the sub-track, sb its end points
                final int[] sb = new int[n_track * (n_track - 1)];
                // `sb` keeps two entries per pair, the start and end index of that closing
                // distance, at `top*2` and `top*2+1`.
                final double[] s = new double[n_track * (n_track - 1) / 2];

                // `s[i,j]` becomes the smallest `d[p,q]` with `p <= i` and `q >= j`. Row `i-1`
                // comes from the previous outer pass and `[i, j+1]` comes earlier in this pass,
                // because `j` counts down; this order is why both neighbours are ready.
                for (int i = 0; i < n_track; i++) {
                    for (int j = n_track - 1; j > i; j--) {
                        final int top = FlightOptimizer.pairIndex(n_track, i, j);
                        final double dright = d[top];
                        // In the first row only the right neighbour exists, and the pair `[0,
                        // n-1]` starts every chain.
                        if (i == 0) {
                            if (j == n_track - 1) {
                                s[top] = dright;
                                sb[top * 2] = i;
                                sb[top * 2 + 1] = j;
                            } else {
                                final int right = FlightOptimizer.pairIndex(n_track, i, j + 1);

                                if (dright < s[right]) {
                                    s[top] = dright;
                                    sb[top * 2] = i;
                                    sb[top * 2 + 1] = j;
                                } else {
                                    s[top] = s[right];
                                    sb[top * 2] = sb[right * 2];
                                    sb[top * 2 + 1] = sb[right * 2 + 1];
                                }
                            }
                        } else {
                            // In the last column only the upper neighbour exists.
                            final int left = FlightOptimizer.pairIndex(n_track, i - 1, j);
                            if (j == n_track - 1) {
                                if (dright < s[left]) {
                                    s[top] = dright;
                                    sb[top * 2] = i;
                                    sb[top * 2 + 1] = j;
                                } else {
                                    s[top] = s[left];
                                    sb[top * 2] = sb[left * 2];
                                    sb[top * 2 + 1] = sb[left * 2 + 1];
                                }
                            } else {
                                final int right = FlightOptimizer.pairIndex(n_track, i, j + 1);
                                // The pair's own distance wins only when it is strictly below both
                                // neighbours; otherwise the smaller neighbour is copied, and the
                                // left one is taken when they are equal.
                                if (dright < s[left] && dright < s[right]) {
                                    s[top] = dright;
                                    sb[top * 2] = i;
                                    sb[top * 2 + 1] = j;
                                } else if (s[left] > s[right]) {
                                    s[top] = s[right];
                                    sb[top * 2] = sb[right * 2];
                                    sb[top * 2 + 1] = sb[right * 2 + 1];
                                } else {
                                    s[top] = s[left];
                                    sb[top * 2] = sb[left * 2];
                                    sb[top * 2 + 1] = sb[left * 2 + 1];
                                }
                            }
                        }
                    }
                }

                // Both arrays hold five points: the start of the closing gap, the three
                // turnpoints, and the end of the closing gap.
                segments.otherSegments = new TrackPoint[5];
                segments.glideSegments = new TrackPoint[5];
                double maxDist = -1;
                double maxFlatDist = -1;

                // Tries every ordered triple `a < b < c`. The closing gap `s[tab]` is the shortest
                // jump from a point at or before `a` to one at or after `c`.
                for (int a = 0; a < n_track; a++) {
                    for (int b = a + 1; b < n_track; b++) {
                        // `tbc` is the leg `a`-`b`, `tcd` the leg `b`-`c` and `tda` the closing
                        // leg `a`-`c`, which share `tab` as their index.
                        double tbc = d[FlightOptimizer.pairIndex(n_track, a, b)];
                        for (int c = b + 1; c < n_track; c++) {
                            int tab = FlightOptimizer.pairIndex(n_track, a, c);
                            double tcd = d[FlightOptimizer.pairIndex(n_track, b, c)];
                            double tda = d[tab];

                            double triangleLength = tbc + tcd + tda;

                            // The score is the perimeter minus the gap, so it never exceeds the
                            // perimeter. Every triangle that raises `maxDist` also offers the same
                            // score to `maxFlatDist`, so `maxFlatDist >= maxDist` and this single
                            // bound prunes both searches.
                            if (triangleLength > maxDist) {
                                double minTri = triangleLength * 0.28;
                                if (s[tab] <= triangleLength * thresholdPercentage + threshold) {
                                    // This stricter search also requires every leg to be at least
                                    // 28% of the perimeter.
                                    if ((tbc >= minTri) && (tcd >= minTri) && (tda >= minTri)) {
                                        double finishWithTurnPoints =
                                            triangleLength - s[tab];
                                        if (finishWithTurnPoints > maxDist) {
                                            segments.glideSegments[0] = track[sb[tab * 2]];
                                            segments.glideSegments[1] = track[a];
                                            segments.glideSegments[2] = track[b];
                                            segments.glideSegments[3] = track[c];
                                            segments.glideSegments[4] = track[sb[tab * 2 + 1]];

                                            maxDist = finishWithTurnPoints;
                                        }
                                    }
                                    // Any closed triangle qualifies here, whatever its leg
                                    // proportions.
                                    double finish = triangleLength - s[tab];
                                    if (finish > maxFlatDist) {
                                        segments.otherSegments[0] = track[sb[tab * 2]];
                                        segments.otherSegments[1] = track[a];
                                        segments.otherSegments[2] = track[b];
                                        segments.otherSegments[3] = track[c];
                                        segments.otherSegments[4] = track[sb[tab * 2 + 1]];

                                        maxFlatDist = finish;
                                    }
                                }
                            }
                        }
                    }
                }

                // Both bests start at -1, so a negative value means no triangle qualified; the
                // points are then dropped and the value set to NaN.
                if (maxDist >= 0) {
                    segments.averageClimbRate = (float) maxDist;
                } else {
                    segments.glideSegments = null;
                    segments.averageClimbRate = Float.NaN;
                }

                if (maxFlatDist >= 0) {
                    segments.averageGlideRate = (float) maxFlatDist;
                } else {
                    segments.otherSegments = null;
                    segments.averageGlideRate = Float.NaN;
                }

                // h holds the best distance ending at each point for the current number of legs
                double[] h = new double[n_track];
                // `t` has one row of `n_track` entries for each of the rounds with 2, 3, 4 and 5
                // points, storing the predecessor index chosen for each end point.
                int[] t = new int[n_track * 4];

                // Round `i` uses `i` points, that is `i-1` legs. `h` starts at zero, so the first
                // round gives the longest single leg ending at each point.
                for (int i = 2; i <= 5; i++) {
                    double maxDistance = -1;
                    int m = -1;
                    // `k` counts down so that `h[prj]` for `prj < k` still holds the previous
                    // round's value while `h[k]` is overwritten in place.
                    for (int k = n_track - 1; k >= 0; k--) {
                        double best = -1;
                        // For `k = 0` there is no predecessor, so `h[0]` stays -1 and `m` is only
                        // set when some `best` exceeds -1.
                        for (int prj = 0; prj < k; prj++) {
                            double leg = h[prj] + d[FlightOptimizer.pairIndex(n_track, prj, k)];
                            if (leg > best) {
                                // Only a strictly longer chain replaces the predecessor, so the
                                // lowest index wins ties.
                                t[n_track * (i - 2) + k] = prj;
                                best = leg;
                            }
                        }
                        h[k] = best;
                        if (best > maxDistance) {
                            m = k;
                            maxDistance = best;
                        }
                    }

                    // Only the two-point and five-point rounds are stored; rounds 3 and 4 just
                    // feed `h` and `t`.
                    if (i == 2) {
                        if (maxDistance >= 0) {
                            segments.minAltitude = (float) maxDistance;
                            TrackPoint start = track[t[m]];
                            TrackPoint finish = track[m];
                        } else {
                            segments.minAltitude = Float.NaN;
                        }
                    } else if (i == 5) {
                        if (maxDistance >= 0) {
                            segments.maxAltitude = (float) maxDistance;
                            segments.climbSegments = new TrackPoint[5];
                            // Walks back through the stored predecessors from the best end point.
                            // Row `j` belongs to the round with `j+2` points, so slots 4 down to 1
                            // take the end point and turnpoints, and slot 0 takes the start.
                            for (int j = 3; j >= 0; j--) {
                                segments.climbSegments[j + 1] = track[m];
                                m = t[n_track * j + m];
                            }
                            segments.climbSegments[0] =
                                track[m];
                        } else {
                            segments.maxAltitude = Float.NaN;
                            segments.climbSegments = null;
                        }
                    }
                }

                // `owner` is this task, which lets the kind-23 task reach the activity; the
                // handler runs it on the activity's side with `segments` as `arg`.
                DispatchTask runSolverInUi = new DispatchTask(23, this);
                runSolverInUi.arg = segments;
                tracklogDetailActivity.handler.post(runSolverInUi);
                return;
            }
            case 25: {
                MainActivity activity = (MainActivity) (DispatchTask.this.owner);
                // A configured level of 1 plays nothing. The other values choose among the four
                // loaded sounds, and unmatched values use `soundLevel1`. The play arguments are
                // full left and right volume, priority 1, no loop, normal rate.
                switch (AppConfig.flightEventSoundLevel(((FlightEvent) (DispatchTask.this.arg)).type) - 1) {
                    case 0:
                        break;
                    case 2:
                        activity.soundPool.play(activity.soundLevel2, 1.0f, 1.0f, 1, 0, 1.0f);
                        break;
                    case 3:
                        activity.soundPool.play(activity.soundLevel3, 1.0f, 1.0f, 1, 0, 1.0f);
                        break;
                    case 4:
                        activity.soundPool.play(activity.soundLevel4, 1.0f, 1.0f, 1, 0, 1.0f);
                        break;
                    default:
                        activity.soundPool.play(activity.soundLevel1, 1.0f, 1.0f, 1, 0, 1.0f);
                }
                FlightEvent event = (FlightEvent) (DispatchTask.this.arg);
                // Text appears only for events with a message resource whose sound level is not 1,
                // and only while the activity has an event display.
                if ((event.textRes != 0) && (AppConfig.flightEventSoundLevel(event.type) != 1) && activity.eventDisplay != null) {
                    String local_event_text_str;

                    if (event.textArgs == null)
                        local_event_text_str = activity.getString(event.textRes);
                    else
                        local_event_text_str = activity.getString(event.textRes, event.textArgs);
                    activity.eventDisplay.show(local_event_text_str);

                    // The same message is resolved a second time through `localeContext` for the
                    // glasses display, which never receives obstacle events.
                    String i_local_str;
                    if (event.textArgs == null) {
                        i_local_str = activity.localeContext.getString(event.textRes);
                    } else {
                        i_local_str = activity.localeContext.getString(event.textRes, event.textArgs);
                    }
                    GlassManager glassManager = TrackService.instance.glassManager;
                    if (event.type != FlightEventType.OBSTACLE) {
                        glassManager.showText(i_local_str);
                    }
                }
                // After landing, a dialog offers to show the last track, and only when a track
                // path is recorded.
                if (((FlightEvent) (DispatchTask.this.arg)).equals(FlightEvent.LANDED)) {
                    String post_flight_url = DebugFlags.lastTrackPath;
                    if (post_flight_url != null) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                        builder.setTitle(R.string.mainLandedDialogTitle);
                        builder.setMessage(R.string.mainLandedDialogMessage);
                        // The listener carries the track path as its payload for the Show button.
                        GenericDialogClickListener showListener = new GenericDialogClickListener(DispatchTask.this);
                        showListener.payload = post_flight_url;
                        builder.setNeutralButton(R.string.mainLandedDialogBtnShow, showListener);
                        builder.setOnCancelListener(new CancelListener(4, DispatchTask.this));
                        // Storing the dialog on the activity lets a later takeoff event cancel it.
                        activity.landedDialog = builder.create();
                        // Any exception from `show` is swallowed, so the event handling still ends
                        // normally.
                        try {
                            ((MainActivity) (DispatchTask.this.owner)).landedDialog.show();
                        } catch (Exception e) {
                        }
                    }
                } else if (((FlightEvent) (DispatchTask.this.arg)).equals(FlightEvent.TAKEOFF)) {
                    // A takeoff removes a landing dialog that is still open and clears the
                    // reference, so it is not cancelled twice.
                    Dialog dialog = ((MainActivity) (DispatchTask.this.owner)).landedDialog;
                    if (dialog != null) {
                        dialog.cancel();
                        ((MainActivity) (DispatchTask.this.owner)).landedDialog = null;
                    }
                } else if (((FlightEvent) (DispatchTask.this.arg)).equals(FlightEvent.LANDING_CONFIRMATION)) {
                    // The landing confirmation dialog uses button listeners of kinds 6 and 7.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder((MainActivity) (DispatchTask.this.owner));
                    builder.setTitle(R.string.mainLandingConfirmationTitle);
                    builder.setMessage(R.string.mainLandingConfirmationMessage);
                    builder.setPositiveButton(R.string.mainLandingConfirmationPositive, new DialogButtonListener(6));
                    builder.setNegativeButton(R.string.mainLandingConfirmationNegative, new DialogButtonListener(7));
                    Dialog d = builder.create();
                    try {
                        // The dialog is also handed to a kind-8 `DispatchRunnable` that runs 30000
                        // ms later.
                        d.show();
                        ((MainActivity) (DispatchTask.this.owner)).handler.postDelayed(new DispatchRunnable(8, d), 30_000);
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 26: {
                // `arg` must be a Spinner and `owner` an item-selected listener, or the casts
                // throw.
                Spinner spoffspring = (Spinner) (DispatchTask.this.arg);
                spoffspring.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) (DispatchTask.this.owner));
                return;
            }
        }
    }

    /**
     * Returns normally only after the thread's interrupt has been seen and cleared; I/O failures
     * propagate to `run`, which waits and calls again.
     */
    public void readNetworkInput() throws IOException {
        switch (this.kind) {
            case 20: {
                ConnectionType type = ConnectionType.TYPE_NETWORK;
                int port = ((UdpSensor) this.owner).getConfig().getPort();
                // Binding fails, and is retried by `run`, while the port is still in use.
                DatagramSocket socket = new DatagramSocket(port);
                this.arg = socket;
                // The 10 s receive timeout wakes the loop regularly, so the interrupt check runs
                // and silence can be reported as a disconnect.
                socket.setSoTimeout(10000);
                Logger.logInfoTagged("NetworkConnection", String.format("Started listening on UDP port: %d", port));
                try {
                    // A datagram longer than 1500 bytes is truncated to the buffer, and the packet
                    // object is reused for every receive.
                    byte[] buffer = new byte[1500];
                    DatagramPacket pkt = new DatagramPacket(buffer, buffer.length);
                    boolean isLive = false;  // whether data arrived since the last timeout

                    while (!Thread.interrupted()) {
                        try {
                            ((DatagramSocket) this.arg).receive(pkt);

                            // The connected state is reported on the first packet after start or
                            // after a timeout, not on every packet.
                            if (!isLive) {
                                ((UdpSensor) this.owner).info.cache.markConnected(type);
                                isLive = true;
                            }

                            // Only the received length of the buffer is decoded, using the
                            // platform default charset.
                            String raw_msg = new String(buffer, 0, pkt.getLength());
                            boolean debug = (Boolean) (AppConfig.debugNetwork.value());
                            if (debug)
                                Logger.logInfoTagged("UDPConnection", String.format("Network: packet:>%s<", raw_msg));
                            // Splitting on either CR or LF leaves empty pieces between CRLF pairs;
                            // these are skipped.
                            for (String line : raw_msg.split("[\r\n]")) {
                                if (!line.isEmpty()) {
                                    if (debug)
                                        Logger.logDebug(String.format("UDP: line:>%s<", line));
                                    ((PendingState) (((UdpSensor) this.owner).parser)).processLine(line, true);
                                }
                            }
                        } catch (SocketTimeoutException e) {
                            // A timeout reports a disconnect only if data had arrived since the
                            // last report.
                            if (isLive) {
                                ((UdpSensor) this.owner).info.cache.markDisconnected(type);
                                isLive = false;
                            }
                        }
                    }
                } finally {
                    ((DatagramSocket) this.arg).close();
                }
                return;
            }
            default: {
                // Any kind other than 20 is handled as TCP, using `owner` as a `TcpSensor`.
                ConnectionType type = ConnectionType.TYPE_NETWORK_TCP;
                int port = ((TcpSensor) this.owner).getConfig().getPort();
                // The host is resolved once per call; a lookup failure goes to `run`, which waits
                // 10 s before calling again.
                InetAddress address = InetAddress.getByName(((TcpSensor) this.owner).getConfig().getHost());
                boolean interrupted = false;
                boolean isLive = false;
                // `retries` counts failures over the whole call and is never reset, so the wait is
                // 0 ms after the first failure, 1000 ms after the second, and 5000 ms from the
                // sixth onward.
                int retries = 0;
                while (!interrupted) {
                    try {
                        // The socket is kept in `arg` so the catch block can close it when reading
                        // fails.
                        this.arg = new Socket(address, port);

                        BufferedReader reader = new BufferedReader(new InputStreamReader(((Socket) this.arg).getInputStream()));
                        ((Socket) this.arg).setSoTimeout(10000);
                        // The logged host and port are read from `AppConfig`, not from the
                        // sensor's configuration.
                        Logger.logInfoTagged("NetworkConnectionTcp", String.format("Connected to: %s:%d", AppConfig.networkHost.value(), AppConfig.networkPort.value()));

                        // The interrupt flag is read and cleared after each line; once it is set,
                        // the loop, then the outer loop, ends and the method returns normally.
                        for (; !interrupted; interrupted = Thread.interrupted()) {
                            String line = reader.readLine();
                            // End of stream closes the socket and reconnects at once, without the
                            // backoff wait.
                            if (line == null) {
                                break;
                            }
                            if (!isLive) {
                                isLive = true;
                                ((TcpSensor) this.owner).info.cache.markConnected(type);
                            }
                            if ((Boolean) (AppConfig.debugNetwork.value())) {
                                Logger.logInfoTagged("NetworkConnectionTcp", String.format("Network: line:>%s<", line));
                            }
                            ((PendingState) (((TcpSensor) this.owner).parser)).processLine(line, true);
                        }

                        ((Socket) this.arg).close();

                    } catch (Exception e) {
                        // A read timeout of 10 s also lands here, so a silent server leads to a
                        // reconnect.
                        Logger.logErrorWithException("NetworkConnectionTcp", e);
                        Socket socket = (Socket) this.arg;
                        if (socket != null) {
                            socket.close();
                        }

                        // An interrupt during the backoff sleep also ends the outer loop.
                        interrupted = Thread.interrupted();
                        if (!interrupted) {
                            // waits longer after each failure, at most 5 seconds
                            try {
                                Thread.sleep(Math.min(5000, retries * 1000));
                            } catch (InterruptedException interrupt_e) {
                                interrupted = true;
                            }
                        }
                        retries++;
                    }

                    // A disconnect is reported only for connections that delivered at least one
                    // line.
                    if (isLive) {
                        ((TcpSensor) this.owner).info.cache.markDisconnected(type);
                        isLive = false;
                    }
                    // Clearing the socket means a later failed connect cannot make the catch block
                    // close this socket a second time.
                    this.arg = null;
                }
                return;
            }
        }
    }

}
