/*
 * Wraps the given ArrayList of member infos, unchanged, in a GroupMembersList.
 */
package org.sollerel.BelraRo.live

import java.util.ArrayList
import org.sollerel.BelraRo.rest.apis.LivetrackApi

object GroupListWrapper: (ArrayList<LivetrackApi.MemberInfo>) -> GroupMembersList {
    override operator fun invoke(users: ArrayList<LivetrackApi.MemberInfo>) = GroupMembersList(users)
}
