/*
 * Lists the two task kinds, XcTask and RaceTask, as enum constants.
 */
package org.sollerel.BelraRo.navig;

public enum TaskType {
    XcTask, RaceTask
}
