/*
 * Builds a GroupDeletedEvent from the held action's uuid; the action must be a DeleteGroupAction
 * or the cast throws.
 */
package org.sollerel.BelraRo.live

class ActionFlarmMapper(private val action: LiveAction) : (Void?) -> GroupDeletedEvent {
    override operator fun invoke(v: Void?): GroupDeletedEvent {
        return GroupDeletedEvent((action as DeleteGroupAction).uuid)
    }
}
