package org.sollerel.BelraRo.events;

import android.os.SystemClock;

import org.greenrobot.eventbus.EventBus;
import org.sollerel.BelraRo.util.Logger;

/**
 * The state of the flight (on ground, flying, circling, landed, recording) and the
 * place where flight events are fired. Every event is posted on the default EventBus
 * (the flight screen plays its sound and shows its text) after it has updated the state.
 * Callers also named it FlightEvents; its fire() was also called trigger/emit/set/post.
 */
public final class DebugFlags {
    /** In flight (between takeoff and landing); callers also read it as enabled/flying. */
    public static volatile boolean isFlying;
    /** Not in flight: FANET sends ground tracking. */
    public static volatile boolean groundMode = true;
    /** Circling in a thermal; callers also read it as thermal. */
    public static volatile boolean isCircling;
    /** The flight is flown with real GPS fixes (not a replay or simulation); also read as active. */
    public static volatile boolean isRealFlight;
    /** The track log is being recorded. */
    public static volatile boolean recording;
    /** The flight has ended (landing confirmed or detected). */
    public static volatile boolean landed;
    /** A landing was detected and waits for the pilot's confirmation. */
    public static volatile boolean landingPending;
    /** The track log file of the last finished recording. */
    public static volatile String lastTrackPath;
    /**
     * elapsedRealtime of the last TAKEOFF (ms since boot, not wall-clock time); -1 before any
     * takeoff and after reset.
     */
    public static volatile long takeoffTime = -1;
    /**
     * The last event fired; it is written under the class lock together with the state.
     */
    public static volatile FlightEvent lastEvent;

    private DebugFlags() {
    }

    public static synchronized void init() {
        reset();
    }

    /**
     * recording and lastTrackPath are left as they are.
     */
    public static synchronized void reset() {
        isFlying = false;
        groundMode = true;
        isCircling = false;
        isRealFlight = false;
        landed = false;
        landingPending = false;
        takeoffTime = -1;
    }

    /** Before a takeoff is checked: a flight that has ended makes room for the next one. */
    public static synchronized void checkState() {
        // Only an ended flight is cleared; a pending confirmation alone, without landed, stays
        // pending.
        if (landed && !isFlying) {
            landed = false;
            landingPending = false;
        }
    }

    public static boolean isLanded() {
        // A landing that still waits for the pilot's confirmation already counts as landed here.
        return landed || landingPending;
    }

    /** The pilot confirmed the detected landing. */
    public static void apply() {
        fire(FlightEventType.LANDING, false);
    }

    public static void fire(FlightEventType type, boolean value) {
        // of() copies the template, so setting value below never touches the shared byType entry.
        fire(FlightEvent.of(type), value);
    }

    public static void fire(FlightEvent event, boolean value) {
        if (event == null) {
            return;
        }
        // The flag is set before the state changes and the post, so subscribers see it.
        event.value = value;
        // The state and lastEvent change together under the lock; logging and posting run after it
        // is released.
        synchronized (DebugFlags.class) {
            switch (event.type) {
                case TAKEOFF:
                    isFlying = true;
                    groundMode = false;
                    landed = false;
                    landingPending = false;
                    recording = true;
                    takeoffTime = SystemClock.elapsedRealtime();
                    break;
                case LANDING:
                case LANDING_2:
                    isFlying = false;
                    groundMode = true;
                    isCircling = false;
                    landed = true;
                    landingPending = false;
                    break;
                case LANDING_CONFIRMATION:
                    landingPending = true;
                    break;
                case RECORDING:
                    // Starting a recording changes no flight state; only a stop in flight ends the
                    // flight.
                    recording = value;
                    if (!value && isFlying) {
                        // recording stopped in flight: the flight has ended
                        isFlying = false;
                        groundMode = true;
                        isCircling = false;
                        landed = true;
                        landingPending = false;
                    }
                    break;
                case CIRCLING_START:
                    isCircling = true;
                    break;
                case CIRCLING_END:
                    isCircling = false;
                    break;
                default:
                    break;
            }
            lastEvent = event;
        }
        Logger.logInfoTagged("FlightEvent", event.toString());
        // Posted after the state update, so subscribers read the new state.
        EventBus.getDefault().post(event);
        // landed can also be left over from an earlier landing. The extra LANDING is only posted:
        // it is not logged, not stored in lastEvent and goes through no state change.
        if (event.type == FlightEventType.RECORDING && !value && landed) {
            EventBus.getDefault().post(FlightEvent.of(FlightEventType.LANDING));
        }
    }
}
