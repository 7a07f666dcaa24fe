/*
 * Lists the two edit actions, MOVE and REMOVE, as enum constants.
 */
package org.sollerel.BelraRo.navig;

public enum EditAction {
    MOVE, REMOVE
}
