package org.sollerel.BelraRo;

/**
 * Something that can be stopped.
 */
public interface Stoppable {
    /**
     * IGCReplayGPS implements this as a synchronized call that ends its loop.
     */
    void stop();
}
