package org.sollerel.BelraRo.events;

/**
 * The kinds of flight events (sounds, notices and state changes of the flight).
 * Callers also named it EventType, FlightEventKind and NotificationType.
 * AppConfig.flightEventSoundLevel gives the sound level of each kind.
 */
public enum FlightEventType {
    GPS_OK,
    BT_OK,
    BT_KO,
    BARO_CHECK,
    BARO_CHECK_2,
    BATTERY_LEVEL_1,
    BATTERY_LEVEL_2,
    BATTERY_LEVEL_3,
    BATTERY_LEVEL_4,
    BATTERY_LEVEL_5,
    BATTERY_LEVEL_6,
    BATTERY_DISCHARGE_1,
    BATTERY_DISCHARGE_2,
    /**
     * TAKEOFF through CIRCLING_END change the flight state in DebugFlags.fire; the other kinds are
     * only posted.
     */
    TAKEOFF,
    LANDING,
    LANDING_2,
    LANDING_CONFIRMATION,
    RECORDING,
    CIRCLING_START,
    CIRCLING_END,
    COMP_START,
    COMP_SSS_CROSSED,
    COMP_TURNPOINT_CROSSED,
    COMP_ESS_CROSSED,
    COMP_GOAL_CROSSED,
    NEXT_WAYPOINT,
    PREV_WAYPOINT,
    AIRSPACE_CROSSED_1,
    AIRSPACE_CROSSED_2,
    AIRSPACE_RED_WARNING,
    AIRSPACE_ORANGE_WARNING,
    OBSTACLE,
    LIVETRACK_MESSAGE,
    /** Live tracking switched itself on or off (the value tells which). */
    LIVETRACK_ENABLED,
    CALL_REJECTED,
    MUTE,
    DEBUG;

    // Other names callers use for the same kinds
    public static final FlightEventType BLUETOOTH_CONNECTED = BT_OK;
    public static final FlightEventType BLUETOOTH_DISCONNECTED = BT_KO;
    public static final FlightEventType TASK_START = COMP_SSS_CROSSED;
    public static final FlightEventType TURNPOINT_REACHED = COMP_TURNPOINT_CROSSED;
    public static final FlightEventType ESS_REACHED = COMP_ESS_CROSSED;
    public static final FlightEventType GOAL_REACHED = COMP_GOAL_CROSSED;
}
