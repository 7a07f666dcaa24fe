/*
 * Applies each LiveGroupUpdate to a LiveGroupsFragment as a function object: no-data and toggle
 * events re-run LiveInitRequest, delete and leave events remove a group by uuid, a group list
 * refills the adapter, and errors show inline or in a dialog. The fragment's rootView and
 * groupAdapter are read with !!, so both must exist whenever this is invoked.
 */
package org.sollerel.BelraRo.live

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.DialogClickListener

class LiveErrorHandler(private val fragment: LiveGroupsFragment) : (LiveGroupUpdate) -> Unit {

    override fun invoke(update: LiveGroupUpdate) {
        // Looked up before the when, so rootView must be non-null for every update type, even ones
        // that never touch this layout.
        val errorLayout = fragment.rootView!!.findViewById<LinearLayout>(R.id.errorLayout)!!
        when (update) {
            is NoDataEvent -> fragment.runAction(LiveInitRequest)
            is GroupToggled -> fragment.runAction(LiveInitRequest)
            is GroupDeletedEvent -> fragment.removeGroup(update.uuid)
            is GroupLeftEvent -> fragment.removeGroup(update.uuid)
            is GroupList -> {
                // The fragment's list is stored first and the adapter is then cleared and refilled
                // from it, so both hold the same groups.
                fragment.groups = update.groups
                fragment.groupAdapter!!.clear()
                fragment.groupAdapter!!.addAll(fragment.groups)
                fragment.groupAdapter!!.notifyDataSetChanged()
                errorLayout.visibility = View.GONE
            }
            is ErrorEvent -> {
                val message = update.error
                // Only a failed LiveInitRequest uses the inline error area; a failure of any other
                // action leaves the list as it is and raises a dialog.
                if (update.action == LiveInitRequest) {
                    fragment.rootView!!.findViewById<TextView>(R.id.errorMessage)!!.text = message
                    errorLayout.visibility = View.VISIBLE
                } else {
                    // A fragment without a context gets no dialog, so the error is dropped.
                    fragment.context?.let {
                        AlertDialog.Builder(it).apply {
                            setTitle(R.string.liveGroupCommError)
                            setMessage(message)
                            setPositiveButton(
                                android.R.string.ok,
                                DialogClickListener(21)
                            )
                            setIcon(android.R.drawable.ic_dialog_alert)
                        }.show()
                    }
                }
            }
        }
    }
}
