package org.sollerel.BelraRo.live

class ActionInfoMapper(private val action: LiveAction) : (Void?) -> ResultInfo {
    override operator fun invoke(v: Void?): ResultInfo {
        return ResultInfo((action as LeaveGroup).uuid)
    }
}
