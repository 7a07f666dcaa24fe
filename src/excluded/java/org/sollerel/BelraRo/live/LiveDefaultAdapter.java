/*
 * Exposes a single shared instance of this LiveState subclass through the static INSTANCE field.
 */
package org.sollerel.BelraRo.live;

public final class LiveDefaultAdapter extends LiveState {
    public static final LiveDefaultAdapter INSTANCE = new LiveDefaultAdapter();
}
