/*
 * Lets the user download and import map files. It lists the .map files found on disk and the
 * entries known to DownloadManager, and asks before downloading a link the activity was opened
 * with. onCreate sets up the storage choice, the buttons, the help icons and the HTML provider
 * links. A received link is kept in pendingUri, survives recreation through the saved state, and
 * is offered in a dialog in onResume while it is set. The activity is its own coroutine scope on
 * the main thread: map file reloads run on the IO dispatcher, and onDestroy cancels them.
 */
package org.sollerel.BelraRo.map

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import java.io.File
import java.util.ArrayList

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig

import unnamed.ActivityCallback
import unnamed.ActivityType
import unnamed.DialogButtonListener
import unnamed.DialogDismissListener
import unnamed.DownloadDialogListener
import unnamed.DownloadListAdapter
import unnamed.DownloadMapBinding
import unnamed.DownloadMapClickListener
import unnamed.HelpIcon
import unnamed.HtmlUtils
import unnamed.ImportProgressAdapter
import unnamed.MapDirResultCallback
import unnamed.MapDownloadMgr
import unnamed.MapFileAdapter
import unnamed.MapFileEntry
import unnamed.MapSourcePicker
import unnamed.ReloadMapFilesTask
import unnamed.ResultContract

class DownloadMapActivity : BaseActivity(), CoroutineScope, AdapterView.OnItemSelectedListener {
    /**
     * Backs coroutineContext, so launch in this class starts on the main dispatcher unless a
     * dispatcher is given, and cancel() in onDestroy stops every job started here.
     */
    val coroutineScope = MainScope()

    lateinit var mapFileAdapter: MapFileAdapter
    val importProgressAdapter = ImportProgressAdapter(this)
    lateinit var binding: DownloadMapBinding

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Created as a field initializer, so the result launcher is registered while the activity is
     * constructed, which AndroidX requires to happen before the activity is started.
     */
    val resultLauncher = registerForActivityResult(ResultContract(3), MapDirResultCallback(this))

    lateinit var downloadManager: DownloadManager

    /**
     * Returns CONFIG only when the launching intent carried the STARTED_FROM_BELRARO extra, and
     * null otherwise.
     */
    override fun activityType(): ActivityType? = if (startedFromBelraRo) ActivityType.CONFIG else null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so any call to activityType() made while the base class runs
        // already sees the extra.
        startedFromBelraRo = intent.getBooleanExtra("STARTED_FROM_BELRARO", false)
        super.onCreate(savedInstanceState)

        mapFileAdapter = MapFileAdapter(this, this)
        binding = DownloadMapBinding.inflate(layoutInflater)
        setupToolbar(R.string.mapDownloadTitle)
        setContentView(binding.root)

        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // Only the pre-Q branch uses this value, to show the current path.
        val mapDirectory = MapDownloadMgr.mapDirectory()
        // From Android Q on, the directory row is hidden. The spinner offers a choice between app
        // storage and secondary storage only when a secondary directory exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.extractDir.visibility = View.GONE
            if (AppConfig.secondaryStorageDir() != null) {
                val adapter = ArrayAdapter.createFromResource(
                    this,
                    R.array.mapDownloadStorage,
                    android.R.layout.simple_spinner_dropdown_item
                )
                binding.fileSource.adapter = adapter
                // Picks 0 when the current map directory is the app storage Map/RoadMap file, and
                // 1 otherwise. onItemSelected tests the same condition, so a callback for this
                // same position changes nothing.
                binding.fileSource.setSelection(if (MapDownloadMgr.mapDirectory() == AppConfig.appStorageFile("Map/RoadMap")) 0 else 1)
                binding.fileSource.onItemSelectedListener = this
            } else {
                binding.fileSource.visibility = View.GONE
            }
        } else {
            binding.fileSource.visibility = View.GONE
            binding.extractDirPath.text = getString(R.string.mapExtractDirectory, mapDirectory.toString())
            // The click listeners are told apart by the integer passed with the activity: 0 for
            // the directory button, 1 for download and 2 for import.
            binding.extractDirBtn.setOnClickListener(DownloadMapClickListener(this, 0))
        }

        binding.listFiles.adapter = mapFileAdapter
        // Links opened through a map scheme are fetched over http
        if (savedInstanceState == null && intent.action == Intent.ACTION_VIEW)
            intent.data?.let { pendingUri = it.buildUpon().scheme("http").build() }

        // Observed with this activity as lifecycle owner, so progress updates reach it only while
        // it is alive.
        MapDownloadMgr.importProgress.observe(this, Observer(ActivityCallback(15, this)))

        binding.downloadBtn.setOnClickListener(DownloadMapClickListener(this, 1))
        binding.importBtn.setOnClickListener(DownloadMapClickListener(this, 2))
        binding.importProgress.layoutManager = LinearLayoutManager(this)
        binding.importProgress.adapter = importProgressAdapter

        binding.downloadHelp.addView(
            HelpIcon.create(this, getString(R.string.mapsOpenStreetDownloadBtnHelp))
        )
        binding.importHelp.addView(
            HelpIcon.create(this, getString(R.string.mapsOpenStreetImportBtnHelp))
        )

        // A German UI language picks the German download pages; every other language gets the
        // English ones.
        val linkEurope =
            if (AppConfig.language() == "de") "https://www.openandromaps.org/downloads/europe" else "https://www.openandromaps.org/en/downloads/europe"
        val linkOther =
            if (AppConfig.language() == "de") "https://www.openandromaps.org/downloads" else "https://www.openandromaps.org/en/downloads"
        val otherProviders = getString(
            R.string.mapsOpenStreetMapOtherProviders,
            "<b>OpenAndroMaps.org</b>",
            "<b><a href=\"${linkEurope}\">${getString(R.string.mapDownloadLinkTextEurope)}</a></b>",
            "<a href=\"${linkOther}\"><b>${getString(R.string.mapDownloadLinkTextOther)}</b></a>"
        )

        // When the strings do not already use HTML breaks, newlines are turned into <br/>, because
        // HTML rendering folds plain newlines into spaces.
        binding.otherProviders.text = HtmlUtils.fromHtml(
            if (!AppConfig.stringsUseHtmlBreaks())
                otherProviders.replace("\n", "<br/>")
            else
                otherProviders
        )

        // Without LinkMovementMethod, the anchors in the text would render but not respond to
        // taps.
        binding.otherProviders.movementMethod = LinkMovementMethod.getInstance()

        binding.providersHelp.addView(
            HelpIcon.create(
                this,
                getString(
                    R.string.mapsOpenStreetMapOtherProvidersHelp,
                    "<b>OpenAndroMaps.org</b>",
                    "<b>Others Map</b>",
                    "<b>mf-v4-map:\u2060//</b>",
                    "<b>belraro-map:\u2060//</b>"
                )
            )
        )
    }

    var startedFromBelraRo = false
    /**
     * The link waiting for confirmation. It is set from ACTION_VIEW intents and carried across
     * recreation under the key uriOnResume.
     */
    var pendingUri: Uri? = null

    override fun onDestroy() {
        cancel()

        super.onDestroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState.getString("uriOnResume")?.let { pendingUri = Uri.parse(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pendingUri?.let { outState.putString("uriOnResume", it.toString()) }
    }

    override fun onResume() {
        super.onResume()
        // A null default filename is passed here; only awaitSelection supplies one.
        pendingUri?.let { showDownloadDialog(it, null) }
        // A Query with no filters returns every download visible to the app. If the cursor is
        // null, the list keeps its previous adapter.
        val cursor = downloadManager.query(DownloadManager.Query())
        if (cursor != null) {
            binding.listDownloads.adapter = DownloadListAdapter(this, this, cursor)
        }

        // Reloading on every resume picks up files that were added while the screen was in the
        // background.
        reloadMapFiles()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.action == Intent.ACTION_VIEW) {
            // A new link replaces the pending one. If the intent has no data, the return leaves
            // the previous pendingUri as it was. The dialog then appears in the onResume that
            // follows onNewIntent.
            pendingUri = intent.data?.buildUpon()?.scheme("http")?.build() ?: return
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back finishes the activity directly and returns true to consume the key.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Nothing changes while MapDownloadMgr does not allow the directory to change.
        if (MapDownloadMgr.canChangeMapDirectory()) {
            // Acts only when the selection disagrees with the current directory. For example, if
            // the current directory is app storage (true) and position 1 is chosen (false), the
            // values differ, so the directory switches.
            if ((MapDownloadMgr.mapDirectory() == AppConfig.appStorageFile("Map/RoadMap")) != (position == 0)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The non-null assertion relies on the spinner being set up only when
                    // secondaryStorageDir() was non-null in onCreate.
                    val mapDirectory =
                        if (position == 0) AppConfig.appStorageFile("Map/RoadMap") else AppConfig.secondaryStorageDir()!!
                    AppConfig.mapDirectories.set(
                        arrayOf(mapDirectory.path),
                        false
                    )
                } else {
                    AppConfig.mapDirectories.set(arrayOf(MapDownloadMgr.mapDirectory().absolutePath), false)
                }

                reloadMapFiles()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Asks for confirmation before downloading uri. Yes hands uri and the optional filename to
     * DownloadDialogListener, and dismissal notifies DialogDismissListener.
     */
    fun showDownloadDialog(
        uri: Uri,
        defaultFilename: String?
    ) {
        AlertDialog.Builder(this).run {
            setCancelable(true)
            setTitle(R.string.mapDownloadDialogTitle)
            setMessage(getString(R.string.mapDownloadDialogQuestion, uri.toString()))
            setOnDismissListener(DialogDismissListener(1, this@DownloadMapActivity))
            setPositiveButton(R.string.dlgYes, DownloadDialogListener(this@DownloadMapActivity, uri, defaultFilename, 1))
            setNegativeButton(R.string.dlgNo, DialogButtonListener(4))
            create().show()
        }
    }

    /**
     * Suspends until MapSourcePicker returns. The pair's first value is used as the filename and
     * its second as the uri. A null result shows no dialog. It must be called from a coroutine.
     */
    suspend fun awaitSelection() {
        val selection = MapSourcePicker.pick(this)
        if (selection != null) {
            showDownloadDialog(selection.second, selection.first)
        }
    }

    fun reloadMapFiles() {
        // The reload runs in this activity's scope, so a reload still running when the activity is
        // destroyed is cancelled.
        launch(Dispatchers.IO, block = ReloadMapFilesTask(this, null))
    }

    companion object {
        // Recursively collects .map files; a file is flagged when its path is listed in dirs
        fun collectMapFiles(
            file: File,
            targetList: ArrayList<MapFileEntry>,
            dirs: Array<String?>,
        ) {
            if (file.isFile) {
                // The path is lowercased, so .MAP also matches. The flag tests file.path, not the
                // absolute path, so entries in dirs must be in that same form.
                if (file.absolutePath.lowercase().endsWith(suffix = ".map"))
                    targetList.add(MapFileEntry(file, file.length(), dirs.contains(file.path)))
            } else if (file.isDirectory) {
                // listFiles returns null for unreadable directories; those are skipped without
                // error.
                val dir = file.listFiles()
                if (dir != null)
                    for (f in dir)
                        collectMapFiles(f, targetList, dirs)
            }
        }
    }
}
