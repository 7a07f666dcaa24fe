package org.sollerel.BelraRo;

/** The external sensor kinds of the older settings (Sensors.ExtType), migrated by App to the set of sensors. */
public enum ExtSensorType {
    SENSOR_NONE,
    SENSOR_BT,
    SENSOR_USB,
    SENSOR_NETWORK,
    SENSOR_NETWORK_TCP,
    SENSOR_SERIAL_FANET
}
