/*
 * Builds flight events from a fixed table holding one template per event kind. of copies a
 * template, so callers never change the shared templates. create builds a detailed event with
 * format arguments and falls back to the plain text when the kind has no detailed one. Equality
 * and hash use the kind alone, so events of one kind with different arguments, flags or times
 * count as the same.
 */
package org.sollerel.BelraRo.events;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.sollerel.BelraRo.R;

/**
 * One flight event: its kind, the text shown for it (a string resource with its format
 * arguments, 0 for none) and the flag it was fired with. Callers also named it Event.
 * Events are equal when they are of the same kind.
 */
public final class FlightEvent {
    /** The plain (not detailed) event of each kind. */
    public static final Map<FlightEventType, FlightEvent> byType;
    /**
     * Points at the same unmodifiable map as byType.
     */
    public static final Map<FlightEventType, FlightEvent> TEMPLATES;

    /**
     * These are the shared template instances, and their value and time fields are public and
     * writable. A caller that needs its own event should use of instead.
     */
    public static final FlightEvent TAKEOFF;
    public static final FlightEvent LANDED;
    public static final FlightEvent LANDING_CONFIRMATION;

    public final FlightEventType type;
    public final int textRes;
    public final Object[] textArgs;
    public boolean value;
    /**
     * Wall-clock milliseconds set at construction; a copy takes the time of copying, not the
     * template's time.
     */
    public long time;

    static {
        EnumMap<FlightEventType, FlightEvent> map = new EnumMap<>(FlightEventType.class);
        for (FlightEventType type : FlightEventType.values()) {
            // Every kind gets a template, even one without text. Kinds with no case in plainText,
            // such as BARO_CHECK or MUTE, get textRes 0 and null arguments.
            map.put(type, new FlightEvent(type, plainText(type), null));
        }
        byType = Collections.unmodifiableMap(map);
        TEMPLATES = byType;
        TAKEOFF = byType.get(FlightEventType.TAKEOFF);
        LANDED = byType.get(FlightEventType.LANDING);
        LANDING_CONFIRMATION = byType.get(FlightEventType.LANDING_CONFIRMATION);
    }

    public FlightEvent(FlightEventType type, int textRes, Object[] textArgs) {
        this.type = type;
        this.textRes = textRes;
        this.textArgs = textArgs;
        this.time = System.currentTimeMillis();
    }

    /** A fresh copy of a template. */
    public FlightEvent(FlightEvent template) {
        // textArgs is shared by reference with the template, not copied.
        this(template.type, template.textRes, template.textArgs);
        this.value = template.value;
    }

    /** A detailed event: the kind's detailed text formatted with the arguments. */
    public static FlightEvent create(FlightEventType type, Object... args) {
        // For example, create(OBSTACLE, 120) uses eventObstacleDetailed. create(TAKEOFF, 120)
        // finds no detailed text, so it uses eventTakeoff and keeps the argument.
        int res = detailedText(type);
        if (res == 0) {
            res = plainText(type);
        }
        return new FlightEvent(type, res, args);
    }

    public static FlightEvent of(FlightEventType type) {
        // A null type makes byType.get return null, so the copy constructor then throws
        // NullPointerException.
        return new FlightEvent(byType.get(type));
    }

    static int plainText(FlightEventType type) {
        switch (type) {
            case GPS_OK: return R.string.eventGpsOk;
            case BT_OK: return R.string.eventBtOk;
            case BT_KO: return R.string.eventBtKo;
            case TAKEOFF: return R.string.eventTakeoff;
            case LANDING:
            case LANDING_2: return R.string.eventLanding;
            case COMP_START: return R.string.eventCompStart;
            case COMP_SSS_CROSSED: return R.string.eventCompSSSCrossed;
            case COMP_TURNPOINT_CROSSED: return R.string.eventCompTurnpointCrossed;
            case COMP_ESS_CROSSED: return R.string.eventCompEssCrossed;
            case COMP_GOAL_CROSSED: return R.string.eventCompGoalCrossedNotification;
            case AIRSPACE_CROSSED_1: return R.string.eventAirspaceCrossed;
            case AIRSPACE_CROSSED_2: return R.string.eventAirspaceCrossedSoon;
            case AIRSPACE_RED_WARNING: return R.string.eventAirspaceRedWarning;
            case AIRSPACE_ORANGE_WARNING: return R.string.eventAirspaceOrangeWarning;
            case OBSTACLE: return R.string.eventObstacle;
            case LIVETRACK_MESSAGE: return R.string.eventLivetrackMessage;
            case CALL_REJECTED: return R.string.eventCallRejected;
            default: return 0;
        }
    }

    static int detailedText(FlightEventType type) {
        switch (type) {
            case AIRSPACE_CROSSED_1: return R.string.eventAirspaceCrossedDetailed;
            case AIRSPACE_CROSSED_2: return R.string.eventAirspaceCrossedSoonDetailed;
            case AIRSPACE_RED_WARNING: return R.string.eventAirspaceRedWarningDetailed;
            case AIRSPACE_ORANGE_WARNING: return R.string.eventAirspaceOrangeWarningDetailed;
            case OBSTACLE: return R.string.eventObstacleDetailed;
            default: return 0;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FlightEvent && ((FlightEvent) other).type == this.type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        // create(OBSTACLE) with no arguments leaves an empty array, so it prints OBSTACLE[], while
        // a template prints just OBSTACLE.
        return textArgs == null ? type.name() : type.name() + Arrays.toString(textArgs);
    }
}
