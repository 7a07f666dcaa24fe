// Stand-in for the Tempo library (io.tempo, github.com/AllanHasegawa/Tempo, not served here):
// a source of the current time that Tempo synchronises against.
package io.tempo;

public interface TimeSource {
    /** A name of the source (the host it asks). */
    String getId();

    /** Asks the source: the current time in ms since the epoch (blocking); throws when it cannot answer. */
    long requestTime() throws Exception;
}
