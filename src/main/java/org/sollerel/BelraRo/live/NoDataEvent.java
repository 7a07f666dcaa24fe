/*
 * Fieldless LiveGroupUpdate singleton, shared through INSTANCE instead of being built again.
 */
package org.sollerel.BelraRo.live;

public final class NoDataEvent extends LiveGroupUpdate {
    public static final NoDataEvent INSTANCE = new NoDataEvent();
}
