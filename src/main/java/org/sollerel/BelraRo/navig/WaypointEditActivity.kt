/*
 * Lets the user create or edit one entry of the navigator's internal waypoint list by typing a
 * name, a description, an altitude and coordinates in a display format that can be switched.
 * onCreate fills the form from saved state, from an existing waypoint chosen by the intent index,
 * or with a numbered new name and the current fix; onResume then applies a geo link or a
 * NEW_WAYPOINT_ACTION intent once. Text watchers keep coord and altitude in step with the inputs,
 * where a NaN altitude means the text has not been parsed yet. Saving, leaving and deleting run as
 * main-scope coroutines that suspend on confirmation dialogs before the result is set and the
 * activity closes.
 */
package org.sollerel.BelraRo.navig

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.google.android.material.snackbar.Snackbar as SnackbarHelper

import geodesy.LonLat
import org.sollerel.BelraRo.ui.CoordinateFormat as IgcPoint

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import java.util.Locale

import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.activelook.ClickActionListener
import org.sollerel.BelraRo.util.Altitude
import org.sollerel.BelraRo.util.Logger
import org.sollerel.BelraRo.util.NativeLibrary
import org.sollerel.BelraRo.util.UnitPreference

/**
 * Delegating CoroutineScope to MainScope lets launch run the save and leave flows on the main
 * thread, so they can build dialogs and touch views directly.
 */
class WaypointEditActivity : BaseActivity(), CoroutineScope by MainScope() {
    companion object {
        /**
         * Base for numbering a new waypoint when no existing name is numeric: 0 + 1 gives the name
         * "001".
         */
        const val DEFAULT_INDEX = 0
    }

    private lateinit var _waypoints: InternalWaypointFile
    private lateinit var _waypointManager: WaypointManager
    private lateinit var binding: WaypointEditBinding
    /**
     * Every view listed here is set to GONE on each display type change, before the chosen type
     * shows its own inputs.
     */
    private lateinit var hideCoordInputs: Array<View>

    /**
     * The hemisphere flags feed readCoordinates and are kept in step with the button letters by
     * updateEastWestLabel and updateNorthSouthLabel.
     */
    private var isNorth = false
    private var isEast = false
    private var coord: LonLat? = null
    /**
     * Holds NaN while the altitude text is unparsed or empty; parseAltitude only reads the text
     * while the value is NaN.
     */
    private var altitude = 0.0
    private var hasErrors = false
    /**
     * Index into _waypoints.items paired with the waypoint being edited; null while the waypoint
     * is new and not yet saved.
     */
    private var editedWaypoint: Pair<Int, Waypoint>? = null
    private var displayType = IgcPoint.DEG
    /**
     * Set true once the launching intent has been applied, so later resumes or a restored instance
     * do not overwrite the user's edits.
     */
    private var intentHandled = false

    /**
     * A new waypoint always counts as changed; an existing one counts as changed when
     * matchesDetails rejects the current name, description, coord and altitude.
     */
    val hasChanges: Boolean get()=
        editedWaypoint?.second?.let { !it.matchesDetails(binding.name.text.toString(), binding.description.text.toString(), coord, altitude) } ?: true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConfig.setupActivity(this)

        val supportActionBar = supportActionBar
        supportActionBar?.let {
            it.setTitle(R.string.wptEditTitle)
            it.show()
            it.setDisplayHomeAsUpEnabled(true)
        }

        val rootView = layoutInflater.inflate(R.layout.waypoint_edit, null, false)
        binding = WaypointEditBinding.bind(rootView)
        setContentView(binding.root)

        // Views that are hidden before the display type shows its own inputs
        val coordInputViews = arrayListOf<View>(binding.tableLonLat, binding.tableUTM)
        // The EditTexts handed to this callback are added so they are hidden along with the two
        // tables.
        ViewActions.attach(binding.tableLonLat) { if (it is EditText) coordInputViews.add(it) }

        // Hide these items as well
        coordInputViews.add(binding.latMinSign)
        coordInputViews.add(binding.lonMinSign)
        coordInputViews.add(binding.latSecSign)
        coordInputViews.add(binding.lonSecSign)
        hideCoordInputs = coordInputViews.toTypedArray()

        val info = TrackService.info
        this._waypoints = info.navigator.internal
        this._waypointManager = info.navigator
        val unit = UnitPreference.altitude.primary.label
        binding.unit.text = unit

        // When restoring, intentHandled is set so onResume does not apply the intent over the
        // saved form; a saved index of -1 makes getOrNull return null and leaves editedWaypoint
        // null.
        if (savedInstanceState != null) {
            intentHandled = true
            val index1 = savedInstanceState.getInt("editIndex")
            _waypoints.items.getOrNull(index1)?.let { editedWaypoint = Pair(index1, it) }
            // The display type must be set before setCoordinates, because writeCoordinates fills
            // the inputs of the current type.
            setDisplayType(IgcPoint.valueOf(savedInstanceState.getString("displayType") ?: "DEG"))
            binding.name.setText(savedInstanceState.getString("name"))
            binding.description.setText(savedInstanceState.getString("description"))
            showAltitude(savedInstanceState.getDouble("altitude"))
            setCoordinates(LonLat(savedInstanceState.getDouble("lon"), savedInstanceState.getDouble("lat")))
            updateAltitudeHint()
        } else {
            setDisplayType(IgcPoint.DEG)
            // An index of -1 or one past the list end gives null here and leads to the new
            // waypoint branch.
            val wptIndex = intent.getIntExtra("EXTRA_WAYPOINT_INDEX", -1)
            val wpt = _waypoints.items.getOrNull(wptIndex)
            if (wpt != null) {
                editedWaypoint = Pair(wptIndex, wpt)
                binding.name.setText(wpt.name)
                binding.description.setText(wpt.description)
                showAltitude(wpt.alt)
                setCoordinates(wpt.coord)
                updateAltitudeHint()
            } else {
                // It's a new waypoint. Take the highest numeric name and increment
                editedWaypoint = null
                // 1. extract all names which are a number
                val usedNumbers = _waypoints.items.mapNotNull { it.name.toIntOrNull() }
                // For names "001", "007" and "abc" the numbers are 1 and 7, so the new name
                // becomes "008"; with no numeric names it becomes "001".
                val newIndex = (usedNumbers.maxOrNull() ?: DEFAULT_INDEX) + 1
                binding.name.setText(String.format(Locale.ENGLISH, "%03d", newIndex))
                supportActionBar?.setTitle(R.string.wptNewTitle)

                // Set the current location
                val fix = info.getCurrentFix()
                // NaN leaves the altitude unknown, so saving later falls back to the terrain
                // elevation.
                altitude = Double.NaN
                with(binding.altitude) {
                    setText("")
                    error = null
                }
                if (fix != null) {
                    setCoordinates(fix.coord)
                    updateAltitudeHint()
                } else {
                    updateEastWestLabel(true)
                    updateNorthSouthLabel(true)
                    coord = null
                    // Without a fix the hemisphere letters default to north and east and all
                    // coordinate inputs are cleared.
                    ViewActions.attach(binding.coordInputs) { if (it is EditText) it.setText("") }
                }
            }
        }

        // Leaving any text field runs the full validation, so error marks show as soon as focus
        // moves on.
        val focusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) validateInput()
        }
        val coordinateWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit of a coordinate field reads coord again from the inputs; a null result
                // means the text is not a valid position.
                coord = displayType.readCoordinates(binding, isEast, isNorth)
                updateAltitudeHint()
            }
        }
        // A changed altitude text is parsed again
        val altitudeWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Resetting to NaN makes the next parseAltitude read the typed text again.
                altitude = Double.NaN
            }
        }
        // The focus listener goes on every EditText under the root, while the coordinate watcher
        // goes only on the coordinate inputs.
        ViewActions.attach(binding.root) { if (it is EditText) it.onFocusChangeListener = focusListener }
        binding.altitude.addTextChangedListener(altitudeWatcher)
        ViewActions.attach(binding.coordInputs) { if (it is EditText) it.addTextChangedListener(coordinateWatcher) }

        binding.btnLon.setOnClickListener {
            // Flipping the hemisphere letter changes the sign of the coordinate, so coord is read
            // again right away.
            updateEastWestLabel(!isEast)
            coord = displayType.readCoordinates(binding, isEast, isNorth)
        }
        binding.btnLat.setOnClickListener {
            updateNorthSouthLabel(!isNorth)
            coord = displayType.readCoordinates(binding, isEast, isNorth)
        }
        binding.btnFormat.setOnClickListener {
            val types = IgcPoint.values()
            // Steps to the next IgcPoint value and wraps from the last back to the first, then
            // writes the current coord in the new format.
            setDisplayType(types[(displayType.ordinal + 1) % types.size])
            setCoordinates(coord)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item ids 1, 2 and 3 are the ids handled in onOptionsItemSelected; delete is only offered
        // for a waypoint that already exists.
        if (editedWaypoint != null) {
            menu.add(0, 1, 0, R.string.wptActionDelete)
                .setIcon(R.drawable.action_trash)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }
        menu.add(0, 2, 1, R.string.wptActionPaste)
            .setIcon(R.drawable.ic_clipboard_paste_option)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        menu.add(0, 3, 2, R.string.dlgSave)
            .setIcon(R.drawable.baseline_done_24)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        return true
    }

    /**
     * Runs the intent only on the first resume; intentHandled is set before checking, so a failed
     * parse is not retried.
     */
    override fun onResume() {
        AppConfig.resumeActivity(this)
        super.onResume()

        val intent = getIntent()
        val handleIntent = !intentHandled
        intentHandled = true
        if (handleIntent && intent.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            if (uri != null) {
                // Accepts geo URIs and map links whose q parameter starts with "loc:", whose
                // remainder is parsed like a geo string.
                if (uri.scheme == "geo" || uri.host == "maps.google.com") {
                    Logger.logInfoTagged("WaypointEditActivity", "Obtained uri: $uri")
                    var geoString = if (uri.scheme == "geo")
                        uri.schemeSpecificPart
                    else {
                        val q = uri.getQueryParameter("q")
                        if (q != null && q.startsWith("loc:"))
                            q.substring(4)
                        else {
                            Logger.logErrorTagged("WaypointEditActivity", "Unsupported uri: $uri")
                            null
                        }
                    }
                    if (geoString == null) {
                        Logger.logErrorTagged("WaypointEditActivity", "Unsupported uri: $uri")
                    } else {
                        // Parse geo string: "12.345,12.345(WptTitle)"
                        val parts = geoString.split("[,?\\(]".toRegex())
                        if (parts.size >= 2) {
                            try {
                                val lat = parts[0].toDouble()
                                val lon = parts[1].toDouble()

                                var title = ""
                                if (geoString.contains("(") && geoString.contains(")")) {
                                    title = geoString.substring(geoString.indexOf('(') + 1,
                                        geoString.indexOf(')'))
                                }
                                // A title with a space fills the description in full and the name
                                // with its first word, so "Peak Top" gives name "Peak"; a title
                                // without a space only sets the name.
                                if (title.contains(" ")) {
                                    binding.description.let {
                                        it.setText(title)
                                        it.error = null
                                    }
                                    binding.name.let {
                                        it.setText(title.substring(0, title.indexOf(' ')))
                                        it.error = null
                                    }
                                } else if (title.isNotEmpty()){
                                    binding.name.let {
                                        it.setText(title)
                                        it.error = null
                                    }
                                }
                                setCoordinates(LonLat(lon, lat))
                            } catch (e: NumberFormatException) {
                                Logger.logErrorWithException("WaypointEditActivity", e)
                            }
                        }
                    }
                }
            }
        } else if (handleIntent && intent.action == "NEW_WAYPOINT_ACTION") {
            // Missing extras default to 0.0 for either coordinate.
            val lon = intent.getDoubleExtra("lon", 0.0)
            val lat = intent.getDoubleExtra("lat", 0.0)
            setCoordinates(LonLat(lon, lat))
            updateAltitudeHint()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("displayType", displayType.name)
        outState.putInt("editIndex", editedWaypoint?.first ?: -1)
        outState.putString("name", binding.name.text.toString())
        outState.putString("description", binding.description.text.toString())
        outState.putDouble("altitude", altitude)
        // Lon and lat are only stored when a coordinate exists.
        coord?.let { c ->
            outState.putDouble("lon", c.lon)
            outState.putDouble("lat", c.lat)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> { // Delete
                editedWaypoint?.let { wpt ->
                    val dlg = AlertDialog.Builder(this)
                    dlg.setTitle(R.string.wptDeleteDlgTitle)
                    dlg.setMessage(String.format(getString(R.string.wptDeleteDlgMessage), wpt.second.name))
                    // The yes button hands the waypoint pair to ClickActionListener together with
                    // the activity.
                    dlg.setPositiveButton(R.string.dlgYes, ClickActionListener(this,9,wpt))
                    dlg.setNegativeButton(R.string.dlgNo, null)
                    dlg.show()
                } ?: finish()
                return true
            }
            2 -> { // Paste
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                clipboard.primaryClip?.let {item ->
                    val txt = item.getItemAt(0)?.text
                    txt?.let {
                        Logger.logDebugTagged("decodeClipBoard", String.format("Decoding: %s", txt.toString()))
                        // Takes the first latitude with a decimal point and an N/S letter, then a
                        // longitude with E/W, anything around them ignored: "Summit 45.12N, 6.4E"
                        // gives lat 45.12 and lon 6.4, while "12.5S 77.1W" gives -12.5 and -77.1.
                        val res = Regex(""".*?([0-9]{1,2}\.[0-9]+)([NS])[ ,]*([0-9]{1,3}\.[0-9]+)([EW]).*""")
                                .matchEntire(txt)
                        if (res == null) {
                            // -1 is the Material Snackbar short duration.
                            SnackbarHelper.make(binding.root, R.string.wptPasteFailed, -1).show()
                        } else {
                            val lat = res.groupValues[1].toDouble().let {
                                if (res.groupValues[2] == "S") -it else it
                            }
                            val lon = res.groupValues[3].toDouble().let {
                                if (res.groupValues[4] == "W") -it else it
                            }
                            setCoordinates(LonLat(lon, lat))
                            SnackbarHelper.make(binding.root, R.string.wptPasteOk, -1).show()
                        }
                    }
                }
                return true
            }
            3 -> { // Save
                // Saving may suspend on an error dialog, so it runs in a coroutine instead of
                // blocking the menu callback.
                launch {
                    saveWaypoint(this@WaypointEditActivity)
                }
                return true
            }
            android.R.id.home -> {
            launch {
                confirmLeave(this@WaypointEditActivity) { goBackDirectly() }
            }
                return true
            }
            else -> return false
        }
    }

    override fun onBackPressed() {
        launch {
            confirmLeave(this@WaypointEditActivity) { goBackDirectly() }
        }
    }

    /**
     * Calls the base back handling directly, skipping the confirmation in the overridden
     * onBackPressed.
     */
    private fun goBackDirectly() {
        super.onBackPressed()
    }

    /**
     * With no changes nothing is validated or written, but the result is still set and the
     * activity closes.
     */
    private suspend fun saveWaypoint(activity: WaypointEditActivity){
        // Only changed waypoints are validated and saved
        if (activity.hasChanges) {
            val valid = activity.validateInput()
            val coord = activity.coord
            if (!valid || coord == null) {
                // Invalid input shows a dialog, waits for OK and returns without closing, so the
                // user can correct the form.
                suspendCoroutine<Unit> { cont ->
                    AlertDialog.Builder(activity).apply {
                        setTitle(R.string.wptLeaveWithErrorsDlgTitle)
                        setMessage(R.string.wptSaveErrorsDlgMessage)
                        setPositiveButton(R.string.dlgOk) { _, _ ->
                            cont.resume(Unit)
                        }
                    }.show()
                }
                return
            } else {
                var altitude = activity.altitude
                // An unknown altitude falls back to the terrain elevation at coord, then to 0.0 if
                // that is also NaN.
                if (altitude.isNaN()) {
                    altitude = NativeLibrary.getElevation(coord)
                }
                if (altitude.isNaN()) altitude = 0.0

                val w = Waypoint(
                    coord,
                    activity.binding.name.text.toString(),
                    3,
                    activity.binding.description.text.toString(),
                    null, altitude, 0, 0, false
                )

                val editWpt = activity.editedWaypoint
                // Save it
                if (editWpt != null) {
                    // Keeps the source and filename of the edited waypoint and replaces the entry
                    // at its index.
                    val newWpt = Waypoint.withSourceAndFilename(w, editWpt.second.source, editWpt.second.filename)

                    activity._waypoints.setWaypoint(activity, editWpt.first, newWpt)

                } else {
                    // addWaypoint returns the new index, which is stored so the result intent
                    // below carries it.
                    val idx = activity._waypoints.addWaypoint(activity, w)
                    activity.editedWaypoint = Pair(idx, w)
                    // Reload the waypoint manager with the new waypoint
                    with(activity._waypointManager) {
                        ensureInternalFile()
                        // Clearing loaded and bumping version before load makes the manager read
                        // the internal list again with the new entry.
                        loaded = false
                        version++
                        load(activity)
                    }
                }
            }
        }
        val resultIntent = Intent()
        with(resultIntent) {
            val editWpt = activity.editedWaypoint
            when {
                editWpt != null -> {
                    putExtra("EXTRA_WAYPOINT_INDEX", editWpt.first )
                }
                else -> {
                    // -1 in the result marks that no waypoint index exists.
                    putExtra("EXTRA_WAYPOINT_INDEX", -1)
                }
            }
        }
        activity.setResult(-1001, resultIntent)
        activity.goBackDirectly()
    }

    private suspend fun confirmLeave(activity: WaypointEditActivity, onConfirm: () -> Unit) {
        var leave = true
        if (activity.hasChanges) {
            // Suspends until a button is pressed: the positive Cancel button resumes with false
            // and the user stays, while the do-not-save button resumes with true.
            leave = suspendCoroutine { cont ->
                AlertDialog.Builder(activity).apply {
                    setTitle(R.string.wptLeaveModified)
                    setMessage(R.string.wptLeaveModifiedMsg)
                    setPositiveButton(R.string.dlgCancel) { _, _ ->
                        cont.resume(false)
                    }
                    setNegativeButton(R.string.wptLeaveWithErrorsDlgDoNotSaveButton) { _, _ ->
                        cont.resume(true)
                    }
                }.show()
            }
        }
        // Without changes the user leaves at once without a dialog.
        if (leave) {
            onConfirm()
        }
    }

    fun updateAltitudeHint(){
        // Parses the typed altitude first, so an invalid value is marked while the hint is
        // updated.
        parseAltitude()
        with(binding.altitude) {
            val location = coord
            val elevation = location?.let{ NativeLibrary.getElevation(it) }
            if (elevation != null && !elevation.isNaN()) {
                // The hint shows the rounded terrain elevation at coord, the value used on save
                // when the field stays empty.
                hint = Altitude.round(elevation).text
            } else {
                setHint(R.string.wptAltitude)
            }
        }
    }


    fun parseAltitude() {
        // Try to parse textbox value if not done yet
        if (altitude.isNaN()) {
            with(binding.altitude) {
                if (text.isNotEmpty()) {
                    try {
                        // The text is a whole number in the display unit and is divided by the
                        // unit factor; "12.5" fails toInt and is marked invalid, while empty text
                        // leaves the value NaN.
                        altitude = text.toString().toInt() / UnitPreference.altitude.primary.factor
                    } catch (e: NumberFormatException) {
                        hasErrors = true
                        error = getString(R.string.invalidValue)
                    }
                }
            }
        }
    }

    fun showAltitude(alt: Double) {
        with(binding.altitude) {
            setText(Altitude.round(alt).text)
            error = null
        }
        // Storing a real number here stops parseAltitude from reading the text until the altitude
        // watcher resets it to NaN.
        altitude = alt
    }

    fun setCoordinates(c: LonLat?) {
        // A null coordinate leaves the inputs and hemisphere letters as they are but still clears
        // coord.
        if (c != null) {
            this.displayType.writeCoordinates(binding, c)
            // Zero counts as east and north, so 0.0 shows E and N.
            updateEastWestLabel(c.lon >= 0.0)
            updateNorthSouthLabel(c.lat >= 0.0)

        }
        coord = c
    }

    fun setDisplayType(type: IgcPoint) {
        displayType = type
        // All inputs are hidden first so none from the previous display type stay visible.
        hideCoordInputs.forEach { it.visibility = View.GONE }
        binding.btnFormat.setText(displayType.titleRes())
        displayType.showInputs(binding)
    }

    fun updateEastWestLabel(east: Boolean) {
        isEast = east
        binding.btnLon.let{
            it.text = if( east ) this.getString(R.string.generalLetterEast) else this.getString(R.string.generalLetterWest)
        }
    }

    fun updateNorthSouthLabel(north: Boolean) {
        isNorth = north
        binding.btnLat.let{
            it.text =
                if (isNorth) this.getString(R.string.generalLetterNorth) else this.getString(
                    R.string.generalLetterSouth
                )
        }
    }

    fun validateInput(): Boolean {
        // Name checks stop at the first failing rule, empty, then duplicate, then whitespace, so
        // only one name error shows at a time.
        hasErrors = false
        // Check also for Waypoint name uniqueness
        (findViewById<View>(R.id.name) as EditText).let {
            val name = it.text.toString()
            if (name.isEmpty()) {
                it.error = getString(R.string.wptEditErrorNameEmpty)
                hasErrors = true
            } else {
                // The waypoint being edited is skipped by its index, so keeping its own name is
                // not a duplicate.
                val existingWpts = _waypoints.items.filterIndexed { wptIdx,wpt ->
                    wptIdx != (editedWaypoint?.first ?: -1) && wpt.name == name }
                if (existingWpts.isNotEmpty()) {
                    it.error = getString(R.string.wptEditErrorWaypointExists)
                    hasErrors = true
                } else {
                    if (name.contains(" ") || name.contains("\n") || name.contains("\t")) {
                        it.error = getString(R.string.wptEditErrorSpace)
                        hasErrors = true
                    }
                }
            }
        }

        // This only reports an altitude error while the value is NaN, because an altitude already
        // parsed is not read again.
        parseAltitude()

        // Coordinates are always read again from the inputs, and a null result fails validation
        // without its own error text.
        coord = displayType.readCoordinates(binding, isEast, isNorth)
        if (coord == null) {
            hasErrors = true
        }
        return !hasErrors
    }
}
