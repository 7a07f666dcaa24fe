/*
 * Owns the live-tracking session for a flight. Location fixes go to the current LiveSenderWorker,
 * which is created lazily. setLanded finishes that worker and can start a fresh one that carries
 * unacknowledged text chunks. Every public method is synchronized on this object, and pause
 * schedules idleTask on the handler to run 67 seconds later.
 */
package org.sollerel.BelraRo.live;

import android.os.Handler;

import java.util.concurrent.ConcurrentLinkedDeque;

import org.sollerel.BelraRo.DeviceWorker;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.util.Logger;

public final class LiveSender {

    public boolean running = false;
    final public FixProcessor flightInfo;
    public LiveSenderWorker session;
    final public Handler handler;
    public boolean closed = false;

    public LiveSender(FixProcessor info) {
        flightInfo = info;
        // The no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one.
        handler = new Handler();
        session = new LiveSenderWorker(info, null);
    }

    public final DeviceWorker idleTask = new DeviceWorker(this);

    public final synchronized void send(SensorsLocation l) {
        if (closed) {
            return;
        }
        // A null session, as left by setLanded(false, ...), is recreated on the next fix unless
        // closed returned first.
        if (session == null) {
            session = new LiveSenderWorker(flightInfo, null);
        }
        session.onTrackpoint(l);
    }

    public final synchronized void restartIfActive() {
        if (running) {
            setLanded(true, null);
        }
    }

    public final synchronized void pause() {
        running = true;
        handler.postDelayed(idleTask, 67000);
    }

    public final synchronized void stopIdleTimer() {
        running = false;
        handler.removeCallbacks(idleTask);
    }

    public final synchronized void sendMessage(LiveProto.ClientMessage pkt) {
        if (session != null) {
            final LiveSenderWorker s = session;
            s.handler.post(() -> s.sendMessage(pkt));
        }
    }

    public final synchronized void setTrackPath(String filename) {
        if (session != null) {
            session.flightFilePath = filename;
        }
    }

    /**
     * Cancels the idle timer and lets the old worker land, only logging any exception it throws.
     * It then creates the next worker only when nextLiveSession is true.
     */
    synchronized public final void setLanded(boolean nextLiveSession, ConcurrentLinkedDeque unackedTextChunks) {
        running = false;
        handler.removeCallbacks(idleTask);
        if (session != null) {
            try {
                session.setLanded();
            } catch (Exception e) {
                Logger.log(3, "liveSender", "setLanded - exception", e);
            }
            session = null;
        }
        if (nextLiveSession) {
            session = new LiveSenderWorker(flightInfo, unackedTextChunks);
        }
    }
}
