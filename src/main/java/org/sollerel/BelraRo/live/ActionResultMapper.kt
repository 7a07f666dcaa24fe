/*
 * Builds a GroupToggled event from the held LiveToggleGroup action's uuid and enabled flag,
 * ignoring the Void argument.
 */
package org.sollerel.BelraRo.live

class ActionResultMapper(private val action: LiveAction) : (Void?) -> GroupToggled {
    override operator fun invoke(v: Void?): GroupToggled {
        val ac = action as LiveToggleGroup
        return GroupToggled(ac.uuid, ac.enabled)
    }
}
