/*
 * Wraps the given ArrayList of group infos, unchanged, in a GroupList.
 */
package org.sollerel.BelraRo.live

import java.util.ArrayList
import org.sollerel.BelraRo.rest.apis.LivetrackApi

object FlarmListWrapper : (ArrayList<LivetrackApi.GroupInfo>) -> GroupList {
    override operator fun invoke(dto: ArrayList<LivetrackApi.GroupInfo>) = GroupList(dto)
}
