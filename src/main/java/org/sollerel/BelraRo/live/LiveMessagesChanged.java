package org.sollerel.BelraRo.live;

/** EventBus event: the list of live messages (received or sent) or their acknowledgements changed. */
public final class LiveMessagesChanged {
}
