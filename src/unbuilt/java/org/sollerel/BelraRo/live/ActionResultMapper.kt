package org.sollerel.BelraRo.live

class ActionResultMapper(private val action: LiveAction) : (Void?) -> GroupToggled {
    override operator fun invoke(v: Void?): GroupToggled {
        val ac = action as GroupToggleAction
        return GroupToggled(ac.uuid, ac.enabled)
    }
}
