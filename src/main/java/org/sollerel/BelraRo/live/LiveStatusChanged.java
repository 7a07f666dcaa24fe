package org.sollerel.BelraRo.live;

/** EventBus event: the live tracking state changed (see {@link LiveStatus#setState}). */
public final class LiveStatusChanged {
    public final LiveInitState state;
    public final LiveInitState previousState;

    /**
     * When posted by setState, state and previousState always differ.
     */
    public LiveStatusChanged(LiveInitState state, LiveInitState previousState) {
        this.state = state;
        this.previousState = previousState;
    }
}
