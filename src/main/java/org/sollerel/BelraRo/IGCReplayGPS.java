/*
 * Replays a parsed IGC track as live location and altitude input. The constructor loads the track
 * points. start2 binds to TrackService.fixProcessor and starts a thread whose run calls
 * replayLoop. The loop maps real time to track time, interpolates a location between neighbouring
 * points, feeds altitude into fixFilter and the vario player, and passes the location to
 * addLocation. The loop holds this object's monitor, releasing it only inside wait, which is when
 * stop and the getters can run.
 */
package org.sollerel.BelraRo;

import android.content.Context;
import android.os.SystemClock;

import geodesy.Geodesy;
import geodesy.LonLat;
import org.sollerel.BelraRo.info.AltitudeInfo;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.info.QnhManager;
import org.sollerel.BelraRo.info.TimeSeries;
import org.sollerel.BelraRo.info.VarioAudioPlayer;
import org.sollerel.BelraRo.tracklog.IgcFile;
import org.sollerel.BelraRo.tracklog.TrackPoint;

public final class IGCReplayGPS implements Stoppable, Runnable {
    /** The IGC file cannot be replayed (unreadable, not IGC, too large). */
    public static final class IGCReadException extends Exception {
        public final IGCReplayGPS replay;

        public IGCReadException(IGCReplayGPS replay, String message) {
            super(message);
            this.replay = replay;
        }
    }

    public final String path;
    public boolean running;
    /**
     * getDuration, getPosition and start2 read the first point, so the array must not be empty.
     */
    public final TrackPoint[] points;
    /**
     * Chosen so that (elapsedRealtime - baseRealtime) * speed equals track time in ms.
     */
    public long baseRealtime;
    /**
     * Index of the last point at or before the track time; it is -1 until the first point is
     * reached.
     */
    public int currentIndex;
    public float speed;
    public FixProcessor service;

    public final synchronized long getDuration() {
        TrackPoint pts[] = points;
        return (pts[pts.length - 1].timeMillis - pts[0].timeMillis);
    }

    public final synchronized long getPosition() {
        // Track time minus the first point's time, so 0 right after start2.
        return ((long)((SystemClock.elapsedRealtime() - baseRealtime) * speed) - (long)points[0].timeMillis);
    }

    public final synchronized float getSpeed() {
        return speed;
    }

    public final void replayLoop() throws InterruptedException {
        // Must run with this object's monitor held, as run provides, since wait below otherwise
        // throws IllegalMonitorStateException.
        while (running) {
            long BelraRoTime;
            if (speed > 0.0f) {
                BelraRoTime = (long)((double)(SystemClock.elapsedRealtime() - baseRealtime) * speed);
            } else {
                BelraRoTime = baseRealtime;
            }
            int currentConnection = currentIndex;
            // advance to the last point whose time is not after BelraRoTime
            while (currentConnection + 1 < points.length && points[currentConnection + 1].timeMillis <= BelraRoTime) {
                currentConnection++;
            }
            // p's time is at or before the track time and pn's is after it, so timeDiff below is
            // always positive.
            if (currentConnection >= 0) {
                SensorsLocation loc;
                if (currentConnection + 1 < points.length) {
                    TrackPoint pp, p, pn, pnn;
                    // pp falls back to p at the first point and pnn to pn at the second-last
                    // point, so all four neighbours always exist.
                    if (currentConnection < 1)
                        pp = points[currentConnection];
                    else
                        pp = points[currentConnection - 1];
                    p = points[currentConnection];
                    pn = points[currentConnection + 1];
                    if (currentConnection + 2 < points.length)
                        pnn = points[currentConnection + 2];
                    else
                        pnn = pn;

                    long timeDiff = pn.timeMillis - p.timeMillis;
                    // Fraction of the way from p to pn: with p at 1000 ms, pn at 3000 ms and track
                    // time 1500 ms, the fraction is 0.25.
                    float timeFactor = (float)(BelraRoTime - p.timeMillis) / timeDiff;
                    LonLat pos = new LonLat(p.latitude + (pn.latitude - p.latitude) * timeFactor,
                            p.longitude + (pn.longitude - p.longitude) * timeFactor);
                    double alt = p.altitude + (pn.altitude - p.altitude) * timeFactor;

                    float prevBearing = (float) Geodesy.sphericalBearing(
                            pp.latitude, pp.longitude,
                            pn.latitude, pn.longitude
                    );
                    float nextBearing = (float) Geodesy.sphericalBearing(
                            p.latitude, p.longitude,
                            pnn.latitude, pnn.longitude
                    );
                    // Unwraps the second bearing to within 180 of the first so the blend takes the
                    // short way: 350 and 10 become 350 and 370, and halfway gives 360, which is
                    // not reduced back.
                    if (nextBearing < prevBearing - 180) {
                        nextBearing += 360;
                    }
                    if (nextBearing > prevBearing + 180) {
                        nextBearing -= 360;
                    }
                    double bearing = prevBearing + (nextBearing - prevBearing) * timeFactor;

                    // A segment's speed stays 0 when its time span is not positive. The blend
                    // gives the mean of B and C at timeFactor 0 and the mean of C and A at 1; this
                    // local speed shadows the speed field.
                    float speedB = 0, speedC = 0, speedA = 0;
                    if (p.timeMillis > pp.timeMillis)
                        speedB = (float) Geodesy.haversineDistance(pp.latitude, pp.longitude, p.latitude, p.longitude)
                                * 1000.0f / (p.timeMillis - pp.timeMillis);
                    if (pn.timeMillis > p.timeMillis)
                        speedC = (float) Geodesy.haversineDistance(p.latitude, p.longitude, pn.latitude, pn.longitude)
                                * 1000.0f / (pn.timeMillis - p.timeMillis);
                    if (pnn.timeMillis > pn.timeMillis)
                        speedA = (float) Geodesy.haversineDistance(pn.latitude, pn.longitude, pnn.latitude, pnn.longitude)
                                * 1000.0f / (pnn.timeMillis - pn.timeMillis);
                    float speed = (speedC + speedB) / 2 + (speedA - speedB) / 2 * timeFactor;

                    loc = new SensorsLocation(BelraRoTime, pos, alt, bearing, speed);
                } else {
                    // Past the last point, the same final position is emitted on each pass, with
                    // bearing and speed 0.
                    TrackPoint p = points[currentConnection];
                    // end of track
                    loc = new SensorsLocation(BelraRoTime, new LonLat(p.latitude, p.longitude), p.altitude, 0.0, 0.0);
                }
                currentIndex = currentConnection;
                double pointAlt = points[currentIndex].gpsAltitude;
                // A recorded gpsAltitude of 0 counts as no altitude, and the altitude steps are
                // skipped.
                if (pointAlt != 0) {
                    // feed the recorded altitude into the altitude and vario pipeline
                    AltitudeInfo altInfo = service.fixFilter;
                    altInfo.lastBaroTime = BelraRoTime;
                    TimeSeries history = altInfo.gpsSamples;
                    history.add(BelraRoTime, pointAlt);
                    // Stores the pressure QnhManager computes for this altitude, not the altitude
                    // itself.
                    altInfo.lastBaroAltitude = QnhManager.pressureAtAltitude(QnhManager.currentPressurePa(), pointAlt);
                    altInfo.filter.add(BelraRoTime, pointAlt);
                    altInfo.source = 4;
                    // Altitudes of 1200 now and 1195 at 1100 ms earlier give 5000 / 1100, about
                    // 4.55 per second; fastVario uses baroLagMillis as its span instead.
                    int spanMs = Math.max(altInfo.gpsLagMillis, 1100);
                    double pastAlt = history.valueAt(BelraRoTime - spanMs);
                    double fastPastAlt = history.valueAt(BelraRoTime - altInfo.baroLagMillis);
                    if (!Double.isNaN(pastAlt)) {
                        float vario = (float) ((pointAlt - pastAlt) * 1000.0 / spanMs);
                        float fastVario = (float) ((pointAlt - fastPastAlt) * 1000.0 / altInfo.baroLagMillis);
                        if (!Double.isNaN(vario) && !altInfo.stopped) {
                            VarioAudioPlayer player = altInfo.varioSound;
                            if (player != null) {
                                player.lastValue = vario;
                                player.lastAverage = fastVario;
                            }
                        }
                    }
                }
                service.addLocation(loc);
            }
            // Speed 1 waits 500 ms and speed 10 waits the 100 ms floor. stop does not notify, so
            // running is checked again only after the wait ends.
            int waitingTime = Math.max(100, (int)(500.0f / speed));
            this.wait(waitingTime);
        }
    }

    public final synchronized void start2() {
        // TrackService.fixProcessor must be set before this call.
        this.service = TrackService.fixProcessor;
        this.service.setGpsState(4);
        this.running = true;
        this.speed = 1;
        // Makes track time equal the first point's time now; with speed fixed at 1 the replay runs
        // in real time.
        this.baseRealtime = SystemClock.elapsedRealtime() - (long)((double)points[0].timeMillis / this.speed);
        this.currentIndex = -1;
        (new Thread(this)).start();
    }

    @Override
    public final synchronized void run() {
        try {
            // The service is reset before the first location; an interruption ends the thread
            // silently.
            this.service.reset(false);
            this.replayLoop();
        } catch (InterruptedException ex) {
            ;
        }
    }

    @Override
    public final synchronized void stop() {
        // Marking fixFilter stopped keeps the loop from updating a vario player even if one is set
        // again later.
        this.service.setGpsState(1);
        AltitudeInfo altInfo = this.service.fixFilter;
        altInfo.stopped = true;
        VarioAudioPlayer player = altInfo.varioSound;
        if (player != null) {
            player.stop();
            altInfo.varioSound = null;
        }
        this.running = false;
    }

    public IGCReplayGPS(final Context ctx, final String path) throws IGCReadException {
        this.path = path;
        try {
            // A null parse result and running out of memory both become IGCReadException with a
            // localized message.
            IgcFile igc = IgcFile.parse(path);
            if (igc == null)
                throw new IGCReadException(this, ctx.getString(R.string.errIGCReplayInvalidIGCFile));
            this.points = (TrackPoint[]) igc.points;
        } catch (java.lang.OutOfMemoryError e) {
            throw new IGCReadException(this, ctx.getString(R.string.errIGCReplayOutOfMemory));
        }

    }
}
