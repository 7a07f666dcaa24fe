package org.sollerel.BelraRo.live;

/** To whom a live message goes: a pilot, a group, or nobody chosen yet. */
public abstract sealed class MessageRecipient permits EmptyMessage, RecipientGroup, RecipientUserMessage {
}
