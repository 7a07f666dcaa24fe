package org.sollerel.BelraRo.live

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.ListItemClickListener
import org.sollerel.BelraRo.rest.apis.LivetrackApi
import java.util.Collections
import java.util.UUID

/**
 * Shows the live-tracking groups in a pull-to-refresh list that is filled from a copy of the
 * shared live updater's groups. onCreateView subscribes the fragment to the default EventBus and
 * wires the list and the new-group and retry buttons. It then either runs a LiveInitRequest or
 * reloads at once, depending on the live state, and onDestroyView unsubscribes. LiveStatusChanged
 * events reload the list on the main thread. runAction ties a LiveActionTask's loading flag to the
 * refresh spinner, and openGroupMembers starts the members activity for one group.
 */
class LiveGroupsFragment : Fragment() {

    companion object {
        @JvmField
        val INITIAL_ZERO = 0
    }

    var rootView: ViewGroup? = null

    var listInflater: LayoutInflater? = null

    var groups = ArrayList<LivetrackApi.GroupInfo>()

    var groupAdapter: LiveGroupAdapter? = null

    var swipeRefresh: SwipeRefreshLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister in onDestroyView; EventBus rejects a second registration of
        // the same subscriber, so the two must stay balanced.
        EventBus.getDefault().register(this)

        rootView = inflater.inflate(R.layout.livetrack_groups_frag, container, false) as ViewGroup

        listInflater = inflater

        swipeRefresh = rootView!!.findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
        swipeRefresh!!.setOnRefreshListener { reloadGroups() }

        // context!! throws if the fragment is not attached when the view is created.
        groupAdapter = LiveGroupAdapter(this, context!!)
        with(rootView!!.findViewById<View>(R.id.listGroups) as ListView) {
            adapter = groupAdapter
            onItemClickListener = ListItemClickListener(groupAdapter!!, 2, this@LiveGroupsFragment)
        }

        rootView!!.findViewById<Button>(R.id.newGroup)!!.setOnClickListener(GroupsClickListener(this, 0))

        val retryBtn = rootView!!.findViewById<View>(R.id.retryButton) as Button
        retryBtn.setOnClickListener(GroupsClickListener(this, 1))

        val liveStatus = TrackService.info.liveStatus.state

        // While the live status is LIVE_INIT, a LiveInitRequest runs instead of reading the cached
        // groups.
        if (liveStatus == LiveInitState.LIVE_INIT) {
            runAction(LiveInitRequest)
        } else {
            reloadGroups()
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    fun reloadGroups() {
        val tSr = TrackService.info

        groupAdapter!!.clear()
        // The groups map values are copied while holding liveUpdater's lock, so the adapter
        // receives a snapshot rather than the live collection.
        groupAdapter!!.addAll(Collections.unmodifiableList(synchronized(tSr.liveUpdater) { ArrayList(tSr.liveUpdater.groups.values) }))
        groupAdapter!!.notifyDataSetChanged()
    }

    fun runAction(action: LiveAction) {
        // The ?. skips the spinner update when swipeRefresh is still null.
        LiveActionTask({ loading: Boolean -> swipeRefresh?.isRefreshing = loading }, LiveErrorHandler(this)).execute(action)
    }

    fun openGroupMembers(group: LivetrackApi.GroupInfo) {
        val intent = Intent(activity, LiveUiGroupsMembersActivity::class.java)
        // The receiving activity must read these same keys; the UUID is passed as its string form.
        intent.putExtra("GROUP_NAME", group.name)
        intent.putExtra("GROUP_UUID", group.id.toString())
        intent.putExtra("GROUP_ADMIN", group.admin)
        activity!!.startActivity(intent)
    }

    fun removeGroup(groupUuid: UUID) {
        // Only the first group with a matching id is removed; with no match nothing changes.
        for (group in groups) {
            if (group.id == groupUuid) {
                groupAdapter!!.remove(group)
                groupAdapter!!.notifyDataSetChanged()
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLiveStatusChange(@Suppress("UNUSED_PARAMETER") evt: LiveStatusChanged) {
        reloadGroups()
    }
}
