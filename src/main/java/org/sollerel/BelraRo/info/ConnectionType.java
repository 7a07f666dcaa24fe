/*
 * Names the five kinds of link a connection can use.
 */
package org.sollerel.BelraRo.info;

public enum ConnectionType {
    TYPE_BLUETOOTH,
    TYPE_USB,
    TYPE_NETWORK,
    TYPE_NETWORK_TCP,
    TYPE_SERIAL_FANET,
}
