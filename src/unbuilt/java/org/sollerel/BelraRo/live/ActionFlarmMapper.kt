package org.sollerel.BelraRo.live

class ActionFlarmMapper(private val action: LiveAction) : (Void?) -> GroupDeleted {
    override operator fun invoke(v: Void?): GroupDeleted {
        return GroupDeleted((action as DeleteGroupAction).uuid)
    }
}
