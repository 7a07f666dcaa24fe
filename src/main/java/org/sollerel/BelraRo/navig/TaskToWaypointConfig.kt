package org.sollerel.BelraRo.navig

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.activelook.DialogClickHandler

/**
 * The XC task editor (TaskToWaypoint): the route as a list of waypoints. A tap selects the waypoint
 * to navigate to, a drag reorders, a swipe removes; the add button appends a waypoint from the
 * chooser. The menu clears, loads (QR code, image, task code, file) and shares the task.
 */
class TaskToWaypointConfig : BaseActivity() {

    companion object {
        const val DEFAULT_MODE = 0
    }

    lateinit var waypointAdapter: WaypointListAdapter

    /** The same adapter (appendLoadedWaypoint calls it adapter). */
    val adapter: WaypointListAdapter
        get() = waypointAdapter

    lateinit var viewModel: TaskImportController

    /** The route being edited: set() replaces it (the clear dialog sets an empty list). */
    @JvmField
    val waypointList = WaypointList()

    inner class WaypointList {
        // Every replacement is stored at once as the task's route.
        fun set(wpts: List<Waypoint>) {
            waypointAdapter.setWaypoints(wpts)
            storeTask()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.navigation_task_xc, null, false) as LinearLayout
        setContentView(root)
        supportActionBar?.setTitle(R.string.navToWaypoint)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without a running service, the tasks are loaded here so TaskManager.toWaypoint holds the
        // saved route to edit.
        if (TrackService.instance == null) {
            TaskManager.load(WaypointManager())
        }

        waypointAdapter = WaypointListAdapter(this)
        val recycler = root.findViewById<RecyclerView>(R.id.waypoints)!!
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = waypointAdapter
        waypointAdapter.differ.value.attachToRecyclerView(recycler)

        root.findViewById<View>(R.id.btnAddWaypoint)!!.setOnClickListener {
            // Runs in the adapter's coroutine scope; the chooser result is appended there.
            waypointAdapter.launch { appendLoadedWaypoint(this@TaskToWaypointConfig) }
        }

        viewModel = TaskImportController(this, root, TaskType.XcTask, TaskTypeSelectedHandler(this))
        TaskTypeSelectedHandler(this).invoke(TaskType.XcTask)
    }

    override fun onPause() {
        // Saved before super.onPause so edits survive leaving the screen.
        storeTask()
        super.onPause()
    }

    override fun onDestroy() {
        // Stops a load or share still running for this screen.
        viewModel.job?.cancel(null)
        super.onDestroy()
    }

    /** Makes the edited list the route of the XC task (steering to the selected waypoint) and saves it. */
    fun storeTask() {
        val wpts = ArrayList(waypointAdapter.waypoints)
        // A selected index outside the list gives null, and setWaypoints then keeps the previous
        // waypoint or the first one.
        val current = wpts.getOrNull(waypointAdapter.selectedIndex)
        TaskManager.toWaypoint.setWaypoints(wpts, current)
        TaskManager.save()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Ids 1, 2 and 3 are matched in onOptionsItemSelected.
        val clear = menu.add(Menu.NONE, 1, Menu.NONE, R.string.navCompClearTaskMenu)
        clear.setIcon(R.drawable.action_trash)
        clear.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        menu.add(1, 2, 1, R.string.navTaskLoadTaskTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        menu.add(1, 3, 2, R.string.navTaskShareTaskTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                AlertDialog.Builder(this)
                    .setTitle(R.string.navCompClearTaskDialogTitle)
                    .setMessage(R.string.navCompClearTaskDialogMessage)
                    .setNegativeButton(R.string.dlgNo, null)
                    .setPositiveButton(R.string.dlgYes, DialogClickHandler(8, this))
                    .show()
                return true
            }
            2 -> {
                // Stores first, so loading and sharing start from the edited route.
                storeTask()
                viewModel.launchLoadTask()
                return true
            }
            3 -> {
                storeTask()
                viewModel.launchShareTask()
                return true
            }
            android.R.id.home -> {
                // Up always opens NavigationMenu and closes this screen.
                startActivity(Intent(this, NavigationMenu::class.java))
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
