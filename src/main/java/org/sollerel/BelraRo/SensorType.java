/*
 * Enumerates four sensor connection kinds as plain constants with no fields or behaviour.
 */
package org.sollerel.BelraRo;

public enum SensorType {
    SENSOR_BT,
    SENSOR_USB,
    SENSOR_NETWORK,
    SENSOR_NETWORK_TCP;
}
