/*
 * Edits TaskManager.competition in place: choosing a waypoint and changing a radius both call
 * competition.addTurnpoint, and after that updateList rebuilds the rows and updateSelection
 * refills the panel. selectedIndex is the state shared by the row listeners, the buttons and the
 * radius field, and refresh clamps it to the turnpoint count. Radius text is committed by
 * applyRadius on Done, on focus loss, before each reselection, on pause and on leaving, and only
 * if the selected turnpoint is still the one the field was filled from. The task is saved on
 * pause, after each waypoint pick and when leaving through Up or Back, which set RESULT_OK.
 */
package org.sollerel.BelraRo.navig

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.DeviceWorker
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService

/**
 * The turnpoint editor of the competition task, opened from the task tab with extra EXTRA_INDEX:
 * the turnpoint to edit, or -1 to add one (the waypoint chooser then opens by itself). Lists the
 * turnpoints; for the selected one it sets the waypoint and the cylinder radius, moves it up or
 * down, deletes it and makes it the start (SSS) or the end of the speed section (ESS).
 */
class TaskCompetitionConfigWaypoint : BaseActivity(), CoroutineScope by MainScope() {

    companion object {
        const val DEFAULT_STATE = 0
        const val DEFAULT_INDEX = 0
        /**
         * Cylinder radius in metres for an appended turnpoint, and the value shown while nothing
         * is selected.
         */
        const val DEFAULT_RADIUS = 400.0
    }

    /** The turnpoint being edited; -1 while a new one is being added. */
    @JvmField
    var selectedIndex = -1

    /** The next waypoint chosen is appended as a new turnpoint. */
    @JvmField
    var addingTurnpoint = false

    /** Open the waypoint chooser by itself (DeviceWorker kind 6 clicks clickTarget once). */
    @JvmField
    var autoClick = false

    /**
     * Set once the delayed click has been posted, so that a second resume before it runs does not
     * post another.
     */
    @JvmField
    var clickPending = false

    @JvmField
    var clickDone = false

    /** The waypoint chooser button. */
    @JvmField
    var actionButton: View? = null

    /**
     * The view the delayed automatic click is aimed at; onCreate sets it to the chooser button,
     * the same view as actionButton.
     */
    @JvmField
    var clickTarget: View? = null

    private lateinit var listContainer: LinearLayout
    private lateinit var scrollView: ScrollView
    private lateinit var radiusEdit: EditText
    private lateinit var controls: View
    /**
     * Main-thread handler used only to post the delayed automatic click.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** The turnpoint whose radius is shown in radiusEdit. */
    private var radiusTurnpoint: WaypointCircle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.navigation_competition_turnpoint)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.navCompetition)

        // The layout must hold all of these views; with !! a missing one fails at once in
        // onCreate.
        scrollView = findViewById(R.id.scroll)!!
        listContainer = findViewById(R.id.containerWaypoints)!!
        controls = findViewById(R.id.panelTurnpoint)!!
        radiusEdit = findViewById(R.id.radius)!!
        val chooser = findViewById<Button>(R.id.btnWaypoint)!!
        actionButton = chooser
        clickTarget = chooser
        chooser.setOnClickListener { chooseWaypoint() }

        // Each editing button gets a listener bound to this activity and its own kind number; SSS
        // and ESS use a second listener class.
        findViewById<View>(R.id.btnUp)!!.setOnClickListener(WaypointActionListener2(this, 0))
        findViewById<View>(R.id.btnDown)!!.setOnClickListener(WaypointActionListener2(this, 1))
        findViewById<View>(R.id.btnDelete)!!.setOnClickListener(WaypointActionListener2(this, 2))
        findViewById<View>(R.id.btnAddWaypoint)!!.setOnClickListener(WaypointActionListener2(this, 3))
        findViewById<View>(R.id.btnSss)!!.setOnClickListener(WaypointQuickActionListener(this, 0))
        findViewById<View>(R.id.btnEss)!!.setOnClickListener(WaypointQuickActionListener(this, 1))

        // Done commits the radius, but the listener returns false, so the keyboard's default
        // handling still runs.
        radiusEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) applyRadius()
            false
        }
        // Losing focus also commits the radius, for example when the user taps another control.
        radiusEdit.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) applyRadius() }

        // When there is no TrackService instance and the task has no turnpoints, the task is
        // loaded here with a new WaypointManager.
        if (TrackService.instance == null && TaskManager.competition.turnpoints.isEmpty()) {
            TaskManager.load(WaypointManager())
        }

        val index = intent.getIntExtra("EXTRA_INDEX", -1)
        // savedInstanceState is null only on a first creation, so an activity that is recreated
        // does not open the chooser again.
        if (savedInstanceState == null && index < 0) {
            // add a turnpoint: open the waypoint chooser once the screen is shown
            addingTurnpoint = true
            autoClick = true
        }
        // An index out of range, e.g. 5 in a task of 3 turnpoints, leaves nothing selected.
        selectedIndex = if (index >= 0 && index < TaskManager.competition.turnpoints.size) index else -1
        refresh(true)
    }

    override fun onResume() {
        super.onResume()
        // Together, the three flags allow only one delayed click to be posted, 300 ms after the
        // screen resumes.
        if (autoClick && !clickDone && !clickPending) {
            clickPending = true
            handler.postDelayed(DeviceWorker(6, this), 300)
        }
    }

    override fun onPause() {
        // Pending radius text is committed before the save, because the activity may not come
        // back.
        applyRadius()
        TaskManager.save()
        super.onPause()
    }

    override fun onDestroy() {
        // Cancelling the MainScope also cancels any coroutine that chooseWaypoint launched.
        cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * Used by both Up and Back: commits the radius, saves the task and reports RESULT_OK to the
     * caller.
     */
    private fun finishWithResult() {
        applyRadius()
        TaskManager.save()
        setResult(RESULT_OK)
        finish()
    }

    /** Rebuilds the list and the controls (after a turnpoint was deleted). */
    fun refresh(scroll: Boolean) {
        val size = TaskManager.competition.turnpoints.size
        // Clamps the selection after a delete: with 3 turnpoints and index 3 selected it becomes
        // 2; an empty task gives -1.
        if (selectedIndex >= size) {
            selectedIndex = size - 1
        }
        updateList()
        updateSelection(scroll)
    }

    /** Rebuilds the turnpoint rows. */
    fun updateList() {
        val competition = TaskManager.competition
        // recalculate runs before the rows read sssIndex and essIndex.
        competition.recalculate()
        listContainer.removeAllViews()
        val turnpoints = competition.turnpoints
        for (i in 0 until turnpoints.size) {
            val tp = turnpoints[i] as WaypointCircle
            val row = layoutInflater.inflate(R.layout.navigation_competition_waypoint, listContainer, false)
            row.findViewById<TextView>(R.id.name)!!.text = tp.waypoint.name
            row.findViewById<TextView>(R.id.description)!!.text = tp.waypoint.description
            row.findViewById<TextView>(R.id.radius)!!.text = String.format("%d m", Math.round(tp.radius))
            row.findViewById<TextView>(R.id.distance)!!.text = ""
            // Markers: takeoff shows only on row 0 when the start lies after it; SSS and goal show
            // only when there are at least two turnpoints; ESS never shows on the last row, where
            // goal is shown.
            row.findViewById<View>(R.id.takeoff)!!.visibility =
                if (i == 0 && competition.hasSss() && competition.sssIndex > 0) View.VISIBLE else View.INVISIBLE
            row.findViewById<View>(R.id.sss)!!.visibility =
                if (i == competition.sssIndex && turnpoints.size > 1) View.VISIBLE else View.INVISIBLE
            row.findViewById<View>(R.id.ess)!!.visibility =
                if (i == competition.essIndex && i != turnpoints.size - 1) View.VISIBLE else View.INVISIBLE
            row.findViewById<View>(R.id.goal)!!.visibility =
                if (i == turnpoints.size - 1 && turnpoints.size > 1) View.VISIBLE else View.INVISIBLE
            // Every row carries its position as its tag and in its listener; the rows are rebuilt
            // on each change, so these indexes stay current.
            row.tag = i
            row.setOnClickListener(WaypointSelectListener(this, i))
            listContainer.addView(row)
        }
        highlightSelected()
    }

    /** Shows the selected turnpoint in the controls; scroll: bring its row into view. */
    fun updateSelection(scroll: Boolean) {
        // applyRadius writes only while the selected turnpoint is the one the field was filled
        // from, so text typed for an earlier selection is never applied to a new one.
        applyRadius()
        highlightSelected()
        updateControls()
        if (scroll && selectedIndex >= 0 && selectedIndex < listContainer.childCount) {
            val row = listContainer.getChildAt(selectedIndex)
            // Posted so that the scroll runs after layout, when row.top holds the row's laid-out
            // position.
            scrollView.post { scrollView.smoothScrollTo(0, row.top) }
        }
    }

    /** Enables the buttons that apply to the selected turnpoint and shows its waypoint and radius. */
    fun updateControls() {
        val competition = TaskManager.competition
        val size = competition.turnpoints.size
        val selected = selectedIndex >= 0 && selectedIndex < size
        // While a turnpoint is being added the panel also shows, with the chooser labelled for a
        // new turnpoint and the radius field disabled.
        controls.visibility = if (selected || addingTurnpoint) View.VISIBLE else View.GONE
        val chooser = actionButton as Button
        if (selected) {
            val tp = competition.turnpoints[selectedIndex] as WaypointCircle
            chooser.text = tp.waypoint.name
            radiusTurnpoint = tp
            // radiusTurnpoint is set together with the text; it is the object that applyRadius
            // compares against.
            radiusEdit.setText(Math.round(tp.radius).toString())
        } else {
            chooser.setText(R.string.navCompAddTurnpoint)
            radiusTurnpoint = null
            radiusEdit.setText(Math.round(DEFAULT_RADIUS).toString())
        }
        radiusEdit.isEnabled = selected
        // Up needs a turnpoint above and Down one below; SSS and ESS stay disabled on the
        // turnpoint that already holds that mark.
        findViewById<View>(R.id.btnUp)!!.isEnabled = selected && selectedIndex > 0
        findViewById<View>(R.id.btnDown)!!.isEnabled = selected && selectedIndex < size - 1
        findViewById<View>(R.id.btnDelete)!!.isEnabled = selected
        findViewById<View>(R.id.btnSss)!!.isEnabled = selected && selectedIndex != competition.sssIndex
        findViewById<View>(R.id.btnEss)!!.isEnabled = selected && selectedIndex != competition.essIndex
    }

    private fun highlightSelected() {
        for (i in 0 until listContainer.childCount) {
            listContainer.getChildAt(i).setBackgroundResource(
                if (i == selectedIndex) R.drawable.nav_comp_turnpointbg_view_current else R.drawable.nav_comp_turnpointbg_view
            )
        }
    }

    // the waypoint chooser: sets the waypoint of the selected turnpoint, or appends a new turnpoint
    private fun chooseWaypoint() {
        launch {
            // The current fix, if there is one, is passed to the picker; otherwise it gets null.
            val position = TrackService.sensors.currentLocation()?.coord
            val waypoint = pickWaypoint(this@TaskCompetitionConfigWaypoint, position)
            val competition = TaskManager.competition
            if (waypoint != null) {
                val size = competition.turnpoints.size
                // -1 makes addTurnpoint append; otherwise the selected turnpoint is replaced and
                // keeps its radius. The index returned becomes the selection.
                val index = if (!addingTurnpoint && selectedIndex >= 0 && selectedIndex < size) selectedIndex else -1
                val radius = if (index >= 0) (competition.turnpoints[index] as WaypointCircle).radius else DEFAULT_RADIUS
                selectedIndex = competition.addTurnpoint(index, waypoint, radius)
            } else if (addingTurnpoint && competition.turnpoints.isEmpty()) {
                // nothing chosen for a new task: leave the editor
                finishWithResult()
                return@launch
            }
            // Every outcome that does not close the editor, cancelling the picker included, ends
            // adding mode and saves.
            addingTurnpoint = false
            TaskManager.save()
            updateList()
            updateSelection(true)
        }
    }

    private fun applyRadius() {
        // applyRadius can run before onCreate has assigned radiusEdit; this check keeps it from
        // reading the uninitialised lateinit.
        if (!::radiusEdit.isInitialized) {
            return
        }
        val competition = TaskManager.competition
        if (selectedIndex < 0 || selectedIndex >= competition.turnpoints.size) {
            return
        }
        // Empty or non-numeric text leaves the radius unchanged.
        val radius = radiusEdit.text.toString().trim().toDoubleOrNull() ?: return
        val tp = competition.turnpoints[selectedIndex] as WaypointCircle
        // Reference check: if the turnpoint at the selected index is no longer the one the field
        // was filled from, the text belongs to another turnpoint and is dropped.
        if (tp !== radiusTurnpoint) {
            return
        }
        // A radius of zero or less is ignored. Adding again at the same index replaces the
        // turnpoint, e.g. changing 400 m to 1000 m, and radiusTurnpoint then points at the new
        // object, so a second call sees no change.
        if (radius > 0 && radius != tp.radius) {
            competition.addTurnpoint(selectedIndex, tp.waypoint, radius)
            radiusTurnpoint = competition.turnpoints[selectedIndex] as WaypointCircle
            updateList()
        }
    }
}
