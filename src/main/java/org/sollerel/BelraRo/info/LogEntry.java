/*
 * Pairs a message with an AirspaceLevel; compareTo orders entries by level alone and ignores the
 * message.
 */
package org.sollerel.BelraRo.info;

// Message with a severity level, ordered by level
public final class LogEntry implements Comparable {
  public final AirspaceLevel level;
  public final String message;

  /**
   * Shared INFO entry with an empty message.
   */
  public static final LogEntry INFO_EMPTY = new LogEntry(AirspaceLevel.INFO, "");

  public LogEntry(final AirspaceLevel level, final String message) {
    this.level = level;
    this.message = message;
  }

  @Override
  public final int compareTo(final Object o) {
    final LogEntry other = (LogEntry) o;
    return this.level.compareTo(other.level);
  }
}
