package org.sollerel.BelraRo.live

import java.util.ArrayList
import org.sollerel.BelraRo.rest.apis.LivetrackApi

object FlarmListWrapper : (ArrayList<LivetrackApi.RegisteredFlarm>) -> GroupList {
    override operator fun invoke(dto: ArrayList<LivetrackApi.RegisteredFlarm>) = GroupList(dto)
}
