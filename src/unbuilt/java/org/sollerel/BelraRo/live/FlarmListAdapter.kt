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
import androidx.appcompat.widget.w3_2
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.mlkit_vision_barcode.vd
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.info.FixProcessor
import viewbinding.FlarmItemBinding

class FlarmListAdapter(activity: FragmentActivity, context: Context,
                       val info: FixProcessor) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope by MainScope() {
    val activity: Activity = activity
    val flarms = ArrayList<FlarmKey>()
    val adapter by lazy( AdapterFactory(this) )

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(viewGroup.context).inflate(R.layout.livetrack_flarm_item, viewGroup, false)
        val flarmFromLive = vd.p(root, R.id.flarmFromLive) as TextView? ?: throw missingView(root, R.id.flarmFromLive)
        val flarmId = vd.p(root, R.id.flarmId) as TextView? ?: throw missingView(root, R.id.flarmId)
        val flarmName = vd.p(root, R.id.flarmName) as TextView? ?: throw missingView(root, R.id.flarmName)
        return FlarmViewHolder(FlarmItemBinding(root as LinearLayout, flarmFromLive, flarmId, flarmName, 2))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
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
                    flarmFromLive.visibility = if (flarmEntry.source == 3) View.VISIBLE else View.INVISIBLE
                }
            }
            is FlarmIdValue -> {
                binding.apply {
                    flarmId.text = id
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
        val flDao = info.flarmHandler.db.flarmDao()
        val flarms = flDao.getFlarmInfos()
        val handler = info.flarmHandler
        // ids of currently connected flarms
        val connected = synchronized(handler) {
            handler.flarmStates.entries.mapNotNull { (id, state) -> if (state is ConnectedFlarmState) id else null }
        }
        val connectedKeys = connected.map { id -> FlarmIdValue(id) }
        val flarmKeys = flarms.map { flarm -> TrackedFlarmKey(flarm) }
        withContext(Dispatchers.Main) {
            replaceFlarms(connectedKeys, flarmKeys)
        }
    }

    suspend fun confirmDelete(entry: FlarmEntry): Boolean {
        val confirmed = suspendCoroutine<Boolean> { cont ->
            AlertDialog.Builder(activity).apply {
                setIcon(android.R.drawable.ic_dialog_alert)
                setTitle(R.string.liveFlarmDeleteTitle)
                val txt = activity.getString(R.string.liveFlarmDeleteQuestion, entry.flarmId)
                setMessage(txt)
                setPositiveButton(R.string.dlgDelete) { _, _ -> cont.resume(true) }
                setNegativeButton(R.string.dlgNo) { _, _ -> cont.resume(false) }
                show()
            }
        }
        if (confirmed) {
            withContext(Dispatchers.IO) {
                info.flarmHandler.db.flarmDao().deleteFlarm(entry)
            }
        }
        return confirmed
    }

    suspend fun showEditDialog(flarmId: String?, username: String?) {
        val update = suspendCoroutine<Pair<String, String>?> { cont ->
            val inflater = activity.layoutInflater
            val root = inflater.inflate(R.layout.livetrack_flarm_edit_dlg, null, false)
            val barrierHoriz = vd.p(root, R.id.barrierHoriz) as Barrier? ?: throw missingView(root, R.id.barrierHoriz)
            val barrierVert = vd.p(root, R.id.barrierVert) as Barrier? ?: throw missingView(root, R.id.barrierVert)
            val flarmIdText = vd.p(root, R.id.flarmId) as EditText? ?: throw missingView(root, R.id.flarmId)
            val flarmLabel = vd.p(root, R.id.flarmLabel) as TextView? ?: throw missingView(root, R.id.flarmLabel)
            val name = vd.p(root, R.id.name) as EditText? ?: throw missingView(root, R.id.name)
            val usernameLabel = vd.p(root, R.id.usernameLabel) as TextView? ?: throw missingView(root, R.id.usernameLabel)
            val binding = w3_2(root as ConstraintLayout, barrierHoriz, barrierVert, flarmIdText, flarmLabel, name, usernameLabel)
            if (flarmId != null) {
                (binding.e as EditText).setText(SpannableStringBuilder(flarmId))
                (binding.e as EditText).isEnabled = false
                (binding.f as EditText).setText(SpannableStringBuilder(username))
            }
            val builder = AlertDialog.Builder(activity).apply {
                setTitle(R.string.liveFlarmEditTitle)
                setPositiveButton(R.string.dlgSave) { _, _ ->
                    cont.resume(
                            (binding.f as EditText).text.toString() to (binding.e as EditText).text.toString())
                }
                setNegativeButton(R.string.dlgCancel) { _, _ -> cont.resume(null) }
                setView(binding.a as ConstraintLayout)
            }
            val dialog = builder.show()

            // validate
            (binding.f as EditText).addTextChangedListener(ValidationWatcher(binding, 0, dialog))
            (binding.e as EditText).addTextChangedListener(ValidationWatcher(binding, 1, dialog))
        }
        if (update != null) {
            withContext(Dispatchers.IO) {
                FlarmEntry.createOrUpdate(info, update.first, update.second)
            }
        }
    }

    private fun replaceFlarms(f1: List<FlarmKey>, f2: List<FlarmKey>) {
        flarms.clear()
        flarms.addAll(f1)
        flarms.addAll(f2)
        flarms.sortBy { item -> item.flarmKey }
        notifyDataSetChanged()
    }
}

private fun missingView(root: View, id: Int) =
        NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))
