/*
 * Applies each LiveGroupUpdate to the members activity. A member list replaces the adapter
 * contents and hides the error layout. Idle, empty and member-removed results each request the
 * group's members again. An error shows an alert carrying its message.
 */
package org.sollerel.BelraRo.live

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.DialogClickListener
import org.sollerel.BelraRo.rest.apis.LivetrackApi

class GroupsResultHandler(private val outer: LiveUiGroupsMembersActivity) : (LiveGroupUpdate) -> Unit {
    override operator fun invoke(p1: LiveGroupUpdate) {
        // Looked up on every update, and the !! throws if the layout has no errorLayout.
        val errorLayout = outer.findViewById<LinearLayout>(R.id.errorLayout)!!
        when (p1) {
            is GroupMembersList -> {
                outer.members = p1.members
                // Clearing before addAll keeps old and new members from showing together.
                outer.memberAdapter!!.clear()
                outer.memberAdapter!!.addAll(outer.members)
                outer.memberAdapter!!.notifyDataSetChanged()
                errorLayout.visibility = View.GONE
                // Counts members whose admin flag is true: three members with one admin give a
                // pendingCount of 1.
                outer.pendingCount = outer.members.count(LivetrackApi.MemberInfo::admin)
            }

            is ResultIdle -> {
                // groupUuid must already be set, or the !! throws.
                outer.loadMembers(MembersRequest(outer.groupUuid!!))
            }

            is ResultEmpty -> {
                outer.loadMembers(MembersRequest(outer.groupUuid!!))
            }

            is MemberRemoved -> {
                outer.loadMembers(MembersRequest(outer.groupUuid!!))
            }

            is ErrorEvent -> {
                val alert = AlertDialog.Builder(outer)
                alert.setTitle(R.string.liveGroupCommError)
                alert.setMessage(p1.error)
                alert.setPositiveButton(android.R.string.ok, DialogClickListener(23))

                alert.setIcon(android.R.drawable.ic_dialog_alert)
                alert.show()
            }
        }
    }
}
