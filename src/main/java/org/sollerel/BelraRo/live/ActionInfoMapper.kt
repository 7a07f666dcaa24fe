/*
 * Builds a GroupLeftEvent from the held action's uuid; the action must be a LeaveGroup or the cast
 * throws.
 */
package org.sollerel.BelraRo.live

class ActionInfoMapper(private val action: LiveAction) : (Void?) -> GroupLeftEvent {
    override operator fun invoke(v: Void?): GroupLeftEvent {
        return GroupLeftEvent((action as LeaveGroup).uuid)
    }
}
