/*
 * Runs the waypoint manager screen, which has a waypoints tab and a files tab in a ViewPager. Its
 * options menu changes with the tab and with the source of the selected waypoint. onCreate builds
 * the pager and its fragments and takes the WaypointManager and its internal file from
 * TrackService; onCreateOptionsMenu then creates the menu items and marks them ready. Add and edit
 * go to WaypointEditActivity with request 0, and import opens a file picker with request 100;
 * onActivityResult reloads or reselects waypoints, or imports the picked file on the IO
 * dispatcher. The companion finds an unused file name in the Waypoints data directory.
 */
package org.sollerel.BelraRo.navig

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.TabPagerAdapter

class WaypointsActivity : BaseActivity(), CoroutineScope by MainScope() {

    /**
     * Guards the lateinit menu items: before onCreateOptionsMenu has run, updateMenuItems returns
     * instead of touching unset properties.
     */
    private var menusReady = false

    private lateinit var _menuItemNew: MenuItem
    private lateinit var _menuItemEdit: MenuItem
    private lateinit var _menuItemDelete: MenuItem
    private lateinit var _menuItemCopy: MenuItem
    private lateinit var _menuItemImport: MenuItem

    /**
     * mode is a tab position: 0 is the waypoints tab and 1 is the files tab, matching the order in
     * which onCreate instantiates the fragments.
     */
    fun updateMenuItems(mode: Int) {
        if (!menusReady) return
        // Menu items to show on particular tabs
        val showNewMenuItems = mode == MODE_NONE
        val showFileMenuItems = mode == 1

        _menuItemNew.isVisible = showNewMenuItems

        // With no selection the source counts as 0, so edit, delete and copy stay hidden. For
        // example, a source-3 waypoint on tab 0 shows add, edit and delete and hides copy.
        val wType = selectedWaypoint?.source ?: 0
        val isInternal = wType == 3
        val isFromTask = wType == 5

        _menuItemEdit.isVisible = showNewMenuItems && isInternal
        _menuItemDelete.isVisible = showNewMenuItems && isInternal
        // Copy appears only for waypoints whose source is 5 or 2.
        _menuItemCopy.isVisible = showNewMenuItems && (isFromTask || wType == 2)
        _menuItemImport.isVisible = showFileMenuItems
    }

    private lateinit var _waypointManager: WaypointManager
    private lateinit var _internal: InternalWaypointFile
    /**
     * Read by updateMenuItems and by the edit, delete and copy actions; when it is null those
     * actions do nothing.
     */
    var selectedWaypoint: Waypoint? = null

    private lateinit var mViewPager: ViewPager
    lateinit var _fragWaypoints: WaypointsFragment
    lateinit var _fragFiles: WaypointFilesFragment

    // the activity's parts as the Java dialog listeners (WaypointActionListener) reach them
    val waypointInternal: InternalWaypointFile
        get() = _internal
    val waypointManager: WaypointManager
        get() = _waypointManager
    val viewPager: ViewPager
        get() = mViewPager
    val waypointsFragment: WaypointsFragment
        get() = _fragWaypoints

    override fun onResume() {
        AppConfig.resumeActivity(this)
        super.onResume()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("SuspiciousEqualsCombination")

        super.onActivityResult(requestCode, resultCode, data)
        // Request 0 comes back from WaypointEditActivity after an add or an edit; request 100
        // comes back from the import file chooser.
        when (requestCode) {
            0 -> {
                when (resultCode) {
                    -1002 -> {
                        // After a reload the selection is cleared.
                        _fragWaypoints.reload()
                        mViewPager.invalidate()
                        _fragWaypoints.select(null)
                    }
                    -1001 -> {
                        data?.let {
                            val index = data.getIntExtra("EXTRA_WAYPOINT_INDEX", -1)
                            // getOrNull turns a missing index (the -1 default) or an out-of-range
                            // one into a null selection. The waypoint is fetched before the reload
                            // and then passed to select.
                            val wType = _internal.waypoints.getOrNull(index)
                            _fragWaypoints.reload()
                            mViewPager.invalidate()
                            _fragWaypoints.select(wType)
                        }
                    }
                    -1000 -> {
                        // Passes the same result code on to this activity's caller and closes the
                        // screen.
                        setResult(-1000)
                        finish()
                    }
                }
            }
            100 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        // A result without a URI returns from onActivityResult altogether.
                        val dataUri = it.data ?: return
                        // Runs in the activity's MainScope, but on the IO dispatcher, so the
                        // import does not run on the main thread.
                        launch(Dispatchers.IO) {
                            importWaypointFile(this@WaypointsActivity, dataUri)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConfig.initActivity(this)
        setContentView(R.layout.viewpager)

        supportActionBar?.let { a ->
            a.setTitle(R.string.wptMgrTitle)
            a.show()
            a.setDisplayHomeAsUpEnabled(true)
        }

        // Set up view pager with two tabs
        val fm = supportFragmentManager
        val ad = TabPagerAdapter(this, fm)
        mViewPager = findViewById<View>(R.id.viewpager) as ViewPager
        mViewPager.adapter = ad
        // startUpdate, instantiateItem and finishUpdate create both fragments at once, so
        // _fragWaypoints and _fragFiles are set before any tab callback or menu action uses them.
        // The casts depend on the adapter putting the waypoints fragment at 0 and the files
        // fragment at 1.
        ad.startUpdate(mViewPager)
        _fragWaypoints = ad.instantiateItem(mViewPager, MODE_NONE) as WaypointsFragment
        _fragFiles = ad.instantiateItem(mViewPager, 1) as WaypointFilesFragment
        ad.finishUpdate(mViewPager)

        // Set up tab layout
        val tabLayout = findViewById<View>(R.id.sliding_tabs) as TabLayout
        tabLayout.setupWithViewPager(mViewPager)
        tabLayout.addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    // the menu items depend on the tab; the waypoints tab shows the files switched on meanwhile
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        updateMenuItems(tab.position)
                        if (tab.position == MODE_NONE) _fragWaypoints.reload()
                    }
                    override fun onTabUnselected(tab: TabLayout.Tab) {}
                    override fun onTabReselected(tab: TabLayout.Tab) {}
                }
            )

        // Initialize variables
        _waypointManager = TrackService.getInfo().navigator

        // The edit action and onActivityResult index into this internal file's waypoints.
        _internal = _waypointManager.internal
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item ids 1 to 5 are the branches of onOptionsItemSelected. The order values 1 to 4 place
        // edit, delete, copy and import after add.
        _menuItemNew = menu.add(Menu.NONE, 1, Menu.NONE, R.string.wptActionAdd)
        _menuItemNew.setIcon(R.drawable.action_add)
        _menuItemNew.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)

        _menuItemEdit = menu.add(Menu.NONE, 2, 1, R.string.wptActionEdit)
        _menuItemEdit.setIcon(R.drawable.action_edit)
        _menuItemEdit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        _menuItemDelete = menu.add(Menu.NONE, 3, 2, R.string.wptActionDelete)
        _menuItemDelete.setIcon(R.drawable.action_trash)
        _menuItemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)

        _menuItemCopy = menu.add(Menu.NONE, 4, 3, R.string.wptActionToInternal)
        _menuItemCopy.setIcon(R.drawable.ic_menu_send_to_back)
        _menuItemCopy.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        _menuItemCopy.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)

        _menuItemImport = menu.add(Menu.NONE, 5, 4, R.string.wptActionImport)
        _menuItemImport.setIcon(R.drawable.action_import)
        _menuItemImport.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        // Set only after all five items are assigned. The first update then applies the
        // waypoints-tab visibility.
        menusReady = true
        updateMenuItems(MODE_NONE)
        return true
    }

    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                // ADD
                startActivityForResult(Intent(this, WaypointEditActivity::class.java), 0)
            }
            2 -> {
                // EDIT
                selectedWaypoint?.let { wType ->
                            val intent = Intent(this, WaypointEditActivity::class.java)
                            // indexOf gives -1 if the waypoint is not in the internal list. The
                            // edit item is shown only for source-3 waypoints.
                            intent.putExtra("EXTRA_WAYPOINT_INDEX", _internal.waypoints.indexOf(wType))
                            startActivityForResult(intent, 0)
                        }
            }
            3 -> {
                // DELETE
                selectedWaypoint?.let { selectedWaypoint ->
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(R.string.wptDeleteDlgTitle)
                            // The waypoint's name is put into the confirmation text. Nothing
                            // changes until "yes" invokes the WaypointActionListener.
                            builder.setMessage(String.format(getString(R.string.wptDeleteDlgMessage), selectedWaypoint.name))
                            builder.setPositiveButton(R.string.dlgYes, WaypointActionListener(this, selectedWaypoint, 0))
                            builder.setNegativeButton(R.string.dlgNo, null)
                            builder.show()
                        }
            }
            4 -> {
                // COPY (TO INTERNAL)
                selectedWaypoint?.let { selectedWaypoint ->
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(R.string.wptToInternalDlgTitle)
                            builder.setMessage(String.format(getString(R.string.wptToInternalDlgMessage), selectedWaypoint.name))
                            builder.setPositiveButton(R.string.dlgYes, WaypointActionListener(this, selectedWaypoint, 1))
                            builder.setNegativeButton(R.string.dlgNo, null)
                            builder.show()
                        }
            }
            5 -> {
                // IMPORT
                val importFileIntent = Intent()
                    .setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setAction(Intent.ACTION_GET_CONTENT)

                // The picked document returns to onActivityResult under request 100, and there it
                // is handed to importWaypointFile.
                startActivityForResult(
                    Intent.createChooser(
                        importFileIntent, getString(R.string.wptActionImport)
                    ), 100
                )
            }
            android.R.id.home -> {
                // The up button closes the screen without setting a result.
                finish()
            }
            else -> return false
        }
        // Only handled ids reach here; any other id returns false above, so the item falls through
        // to default handling.
        return true
    }

    companion object {
        const val MODE_NONE = 0

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun findFreeImportFile(
            waypointsActivity: WaypointsActivity,
            fileName: String
        ): File {
            // Returns the requested name if it is free. Otherwise a counter goes before the
            // extension: if "alps.cup" exists, "alps_1.cup", "alps_2.cup" and so on are tried up
            // to "_100000".
            val dstFile = File(AppConfig.dataDir("Waypoints"), fileName)
            if (!dstFile.exists()) return dstFile

            for (i in 1..100000) {
                val possibleFileName =
                    "${dstFile.nameWithoutExtension}_${i}.${dstFile.extension}"
                val possibleFile = File(
                    AppConfig.dataDir("Waypoints"), possibleFileName
                )
                if (!possibleFile.exists()) return possibleFile
            }
            // Reached only when the plain name and all 100000 numbered names already exist.
            throw RuntimeException("Could not find a free filename for waypoint import.")
        }
    }
}
