/*
 * Builds a GroupToggled event from the wrapped action's uuid and enabled flag, ignoring the invoke
 * argument.
 */
package org.sollerel.BelraRo.live

/**
 * This only maps LiveToggleGroup action
 */
class ActionPairMapper(private val action: LiveAction) : (Void?) -> GroupToggled {
    override operator fun invoke(dto: Void?): GroupToggled {
        val group = (action as LiveToggleGroup)
        return GroupToggled(group.uuid, group.enabled)
    }
}
