/*
 * Fieldless MessageRecipient singleton, shared through INSTANCE instead of being built again.
 */
package org.sollerel.BelraRo.live;


public final class EmptyMessage extends MessageRecipient {
    public static final EmptyMessage INSTANCE = new EmptyMessage();
}
