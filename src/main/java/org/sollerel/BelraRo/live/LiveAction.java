package org.sollerel.BelraRo.live;

/** A request of the live groups screens to the live server, run by {@link LiveActionTask}. */
public abstract class LiveAction {
}
