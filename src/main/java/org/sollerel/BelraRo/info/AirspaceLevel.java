package org.sollerel.BelraRo.info;

/** Severity of an airspace proximity, lowest first: the order is compared. */
public enum AirspaceLevel {
    /**
     * Comparisons use the declaration order, so a new level must be placed at its severity.
     */
    INFO,
    ORANGE,
    RED,
    INSIDE
}
