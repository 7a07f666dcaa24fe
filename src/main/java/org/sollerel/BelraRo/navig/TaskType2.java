/*
 * Two task kinds: an XC task and a race task.
 */
package org.sollerel.BelraRo.navig;

public enum TaskType2 {
  XcTask,
  RaceTask
}
