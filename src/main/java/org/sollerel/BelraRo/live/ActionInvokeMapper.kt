/*
 * Casts the wrapped action to RemoveMemberAction and turns its username into a MemberRemoved
 * event, ignoring the argument.
 */
package org.sollerel.BelraRo.live

class ActionInvokeMapper(private val action: LiveAction) : (Void?) -> MemberRemoved {
    override operator fun invoke(dto: Void?): MemberRemoved {
        val username = (action as RemoveMemberAction).username
        return MemberRemoved(username)
    }
}
