// Stand-in for the Tempo library (io.tempo, github.com/AllanHasegawa/Tempo, not served here):
// network time. initialize() asks the time sources on a background thread (again every
// SYNC_INTERVAL_MS), now() is the network time derived from the last answer and the elapsed
// real time (Initialized follows the first answer), and events reach the listeners (on the thread that produced them) and a Flowable.
package io.tempo;

import android.app.Application;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

public final class Tempo {
    public static final long SYNC_INTERVAL_MS = 10 * 60 * 1000L;

    public interface EventsListener {
        void onEvent(TempoEvent event);
    }

    private static final List<EventsListener> listeners = new CopyOnWriteArrayList<>();
    private static final PublishProcessor<TempoEvent> events = PublishProcessor.create();
    private static volatile List<TimeSource> sources = new ArrayList<>();
    private static volatile Thread syncThread;
    private static volatile long syncedTime;
    private static volatile long syncedElapsed;
    private static volatile boolean synced;

    private Tempo() {}

    /** Starts synchronising with the sources (once; later calls only add nothing). */
    public static synchronized void initialize(Application application, List<? extends TimeSource> timeSources) {
        if (syncThread != null) {
            return;
        }
        sources = new ArrayList<>(timeSources);
        post(new TempoEvent.Initializing());
        syncThread = new Thread(Tempo::syncLoop, "Tempo");
        syncThread.setDaemon(true);
        syncThread.start();
    }

    public static boolean isInitialized() {
        return syncThread != null;
    }

    /** The network time in ms since the epoch, or null before the first answer. */
    public static Long now() {
        if (!synced) {
            return null;
        }
        return syncedTime + (SystemClock.elapsedRealtime() - syncedElapsed);
    }

    public static void addEventsListener(EventsListener listener) {
        listeners.add(listener);
    }

    public static void removeEventsListener(EventsListener listener) {
        listeners.remove(listener);
    }

    /** The events, as a stream. */
    public static Flowable<TempoEvent> events() {
        return events;
    }

    /** Asks the sources now (first answer wins). */
    public static boolean syncNow() {
        post(new TempoEvent.SyncStart());
        for (TimeSource source : sources) {
            post(new TempoEvent.TSSyncRequest(source));
            try {
                long before = SystemClock.elapsedRealtime();
                long time = source.requestTime();
                long after = SystemClock.elapsedRealtime();
                syncedTime = time;
                syncedElapsed = before + (after - before) / 2;
                boolean first = !synced;
                synced = true;
                post(new TempoEvent.TSSyncSuccess(source, time));
                post(new TempoEvent.SyncSuccess());
                if (first) {
                    // Tempo is initialized once it has a time
                    post(new TempoEvent.Initialized());
                }
                return true;
            } catch (Exception e) {
                post(new TempoEvent.TSSyncFailure(source, e, String.valueOf(e.getMessage())));
            }
        }
        post(new TempoEvent.SyncFail());
        return false;
    }

    private static void syncLoop() {
        while (true) {
            boolean ok = syncNow();
            try {
                Thread.sleep(ok ? SYNC_INTERVAL_MS : 15000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void post(TempoEvent event) {
        for (EventsListener l : listeners) {
            l.onEvent(event);
        }
        events.onNext(event);
    }
}
