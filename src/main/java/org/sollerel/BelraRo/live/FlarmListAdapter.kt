/*
 * Backs a RecyclerView list of FLARM ids that merges ids currently connected through the live
 * updater with entries stored in the flarm table, sorted by id. loadFlarms reads the database on
 * the IO dispatcher and copies the connected ids under a lock on the updater. It then hands both
 * lists to the private replaceFlarms on the main thread, which rebuilds the list and redraws it.
 * The delete and edit dialogs suspend until a button is pressed and write to the database on IO;
 * only the edit path reloads the list afterwards. Coroutines run in the MainScope the adapter
 * delegates to.
 */
package org.sollerel.BelraRo.live

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.info.FixProcessor

class FlarmListAdapter(activity: FragmentActivity, context: Context,
                       val info: FixProcessor) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope by MainScope() {
    val activity: Activity = activity
    /**
     * Backing list in display order; within this class only the private replaceFlarms rewrites it,
     * and that always runs on the main thread.
     */
    @JvmField val flarms = ArrayList<FlarmKey>()
    /**
     * Built on first access by AdapterFactory, so the swipe callback it holds receives this
     * adapter.
     */
    val adapter by lazy( AdapterFactory(this) )

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(viewGroup.context).inflate(R.layout.livetrack_flarm_item, viewGroup, false)
        // Each child is looked up explicitly; a missing ID throws with its resource name, so a
        // layout mismatch fails when the row is created instead of at bind time.
        val flarmFromLive = root.findViewById<TextView>(R.id.flarmFromLive) ?: throw missingView(root, R.id.flarmFromLive)
        val flarmId = root.findViewById<TextView>(R.id.flarmId) ?: throw missingView(root, R.id.flarmId)
        val flarmName = root.findViewById<TextView>(R.id.flarmName) ?: throw missingView(root, R.id.flarmName)
        return FlarmViewHolder(LivetrackFlarmItemBinding(root as LinearLayout, flarmFromLive, flarmId, flarmName))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns FlarmViewHolder, whatever
        // the view type.
        val viewHolder = holder as FlarmViewHolder
        val entry = flarms[position]
        val binding = viewHolder.binding
        val id = entry.flarmKey
        when (entry) {
            is TrackedFlarmKey -> {
                val flarmEntry = entry.entry
                binding.apply {
                    flarmId.text = id
                    flarmName.text = flarmEntry.user
                    // The live marker appears only when the stored source equals 3; INVISIBLE
                    // keeps its space in the row.
                    flarmFromLive.visibility = if (flarmEntry.source == 3) View.VISIBLE else View.INVISIBLE
                }
            }
            is FlarmIdValue -> {
                binding.apply {
                    flarmId.text = id
                    // The name is cleared explicitly because a recycled holder still shows the
                    // previous row's text.
                    flarmName.text = ""
                    flarmFromLive.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return flarms.size
    }

    internal suspend fun loadFlarms() {
        val flDao = info.liveUpdater.db.flarmDao
        val flarms = withContext(Dispatchers.IO) { flDao.getFlarmInfos() }
        val handler = info.liveUpdater
        // ids of currently connected flarms
        val connected = synchronized(handler) {
            // The ids are copied into a new list while holding the updater's monitor, so the later
            // steps never read the live map.
            handler.flarmStates.entries.mapNotNull { (id, state) -> if (state is ConnectedFlarmState) id else null }
        }
        val connectedKeys = connected.map { id -> FlarmIdValue(id) }
        // An id that is both connected and stored yields two rows, one from each list.
        val flarmKeys = flarms.map { flarm -> TrackedFlarmKey(flarm) }
        // The list must change on the main thread, where RecyclerView expects adapter updates and
        // notifications.
        withContext(Dispatchers.Main) {
            replaceFlarms(connectedKeys, flarmKeys)
        }
    }

    suspend fun confirmDelete(entry: FlarmEntry): Boolean {
        // The coroutine stays suspended until one of the two buttons resumes it with true or
        // false.
        val confirmed = suspendCoroutine<Boolean> { cont ->
            AlertDialog.Builder(activity).apply {
                setIcon(android.R.drawable.ic_dialog_alert)
                setTitle(R.string.liveFlarmDeleteTitle)
                val txt = activity.getString(R.string.liveFlarmDeleteQuestion, entry.flarmid)
                setMessage(txt)
                setPositiveButton(R.string.dlgDelete) { _, _ -> cont.resume(true) }
                setNegativeButton(R.string.dlgNo) { _, _ -> cont.resume(false) }
                show()
            }
        }
        // Only a confirmed delete touches the database; the list is not reloaded here.
        if (confirmed) {
            withContext(Dispatchers.IO) {
                info.liveUpdater.db.flarmDao.deleteFlarm(entry)
            }
        }
        return confirmed
    }

    suspend fun showEditDialog(flarmId: String?, username: String?) {
        val update = suspendCoroutine<Pair<String, String>?> { cont ->
            val inflater = activity.layoutInflater
            val root = inflater.inflate(R.layout.livetrack_flarm_edit_dlg, null, false)
            val barrierHoriz = root.findViewById<Barrier>(R.id.barrierHoriz) ?: throw missingView(root, R.id.barrierHoriz)
            val barrierVert = root.findViewById<Barrier>(R.id.barrierVert) ?: throw missingView(root, R.id.barrierVert)
            val flarmIdText = root.findViewById<EditText>(R.id.flarmId) ?: throw missingView(root, R.id.flarmId)
            val flarmLabel = root.findViewById<TextView>(R.id.flarmLabel) ?: throw missingView(root, R.id.flarmLabel)
            val name = root.findViewById<EditText>(R.id.name) ?: throw missingView(root, R.id.name)
            val usernameLabel = root.findViewById<TextView>(R.id.usernameLabel) ?: throw missingView(root, R.id.usernameLabel)
            val binding = LivetrackFlarmEditDlgBinding(root as ConstraintLayout, barrierHoriz, barrierVert, flarmIdText, flarmLabel, name, usernameLabel)
            // For an existing entry the id is prefilled and disabled, so only the name can change;
            // a null flarmId opens an empty dialog for a new entry.
            if (flarmId != null) {
                (binding.flarmId as EditText).setText(SpannableStringBuilder(flarmId))
                (binding.flarmId as EditText).isEnabled = false
                (binding.name as EditText).setText(SpannableStringBuilder(username))
            }
            val builder = AlertDialog.Builder(activity).apply {
                setTitle(R.string.liveFlarmEditTitle)
                setPositiveButton(R.string.dlgSave) { _, _ ->
                    cont.resume(
                            (binding.name as EditText).text.toString() to (binding.flarmId as EditText).text.toString())
                }
                setNegativeButton(R.string.dlgCancel) { _, _ -> cont.resume(null) }
                setView(binding.root as ConstraintLayout)
            }
            val dialog = builder.show()

            // validate
            (binding.name as EditText).addTextChangedListener(ValidationWatcher(binding, 0, dialog))
            (binding.flarmId as EditText).addTextChangedListener(ValidationWatcher(binding, 1, dialog))
        }
        // Cancel resumes with null, which skips both the write and the reload.
        if (update != null) {
            withContext(Dispatchers.IO) {
                FlarmEntry.createOrUpdate(info, update.first, update.second)
            }
            // the list shows the name stored
            loadFlarms()
        }
    }

    // Reloads the list from the database and the connected FLARMs
    fun replaceFlarms() {
        // Launches in the adapter's MainScope without waiting; loadFlarms moves the database read
        // to IO itself.
        launch { loadFlarms() }
    }

    private fun replaceFlarms(f1: List<FlarmKey>, f2: List<FlarmKey>) {
        flarms.clear()
        // Connected ids go in first, but the sort below sets the final order; sortBy is stable, so
        // for equal ids the connected row stays ahead of the stored one.
        flarms.addAll(f1)
        flarms.addAll(f2)
        flarms.sortBy { item -> item.flarmKey }
        // A full refresh is used because the whole list is rebuilt each time.
        notifyDataSetChanged()
    }
}

/**
 * Builds the exception thrown when an inflated layout lacks a required view, naming that view by
 * its resource name.
 */
private fun missingView(root: View, id: Int) =
        NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))
