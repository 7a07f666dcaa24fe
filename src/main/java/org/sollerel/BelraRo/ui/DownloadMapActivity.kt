/*
 * Shows how to install OpenAndroMaps map files, with HTML links into the configured download site,
 * and lets the user pick where maps are extracted: a file-picker directory before Android 10, or
 * an internal/external spinner from Android 10 on. The screen also lists the DownloadManager's
 * downloads and the map files found. A link that opens the activity through a VIEW intent is kept
 * in pendingUri until onResume asks whether to download it. pendingUri survives recreation through
 * saved state and is cleared when that dialog is dismissed. Changing the directory calls
 * launchMapRefresh, which runs MapFileListLoader off the main thread.
 */
package org.sollerel.BelraRo.ui

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import com.github.angads25.filepicker.model.DialogConfigs
import com.github.angads25.filepicker.model.DialogProperties
import com.github.angads25.filepicker.view.FilePickerDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale
import org.sollerel.BelraRo.BaseActivity
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.ClickActionListener
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.databinding.DownloadMapBinding
import org.sollerel.BelraRo.navig.DialogButtonListener
import org.sollerel.BelraRo.util.AppUtils

/**
 * The MainScope delegation lets launchMapRefresh call launch directly. The activity also acts as
 * the storage spinner's selection listener.
 */
class DownloadMapActivity : BaseActivity(), CoroutineScope by MainScope(), AdapterView.OnItemSelectedListener {
    lateinit var downloadManager: DownloadManager
    var downloadsAdapter: DownloadFileAdapter? = null
    /**
     * Holds a link waiting for the user's confirmation. It is set from a VIEW intent or from saved
     * state, shown in onResume, and cleared when that dialog is dismissed.
     */
    var pendingUri: Uri? = null
    lateinit var binding: DownloadMapBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.getBooleanExtra("STARTED_FROM_BELRARO", false)) {
            AppConfig.applyActivitySettings(this)
        }

        binding = DownloadMapBinding.inflate(layoutInflater)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.mapDownloadTitle)
            actionBar.show()
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        setContentView(binding.root)

        downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager

        // No separator is inserted, so the setting value must end in a slash. For a base B, German
        // gives B + "downloads" and any other language gives B + "en/downloads".
        val otaUrlHomepage = if (AppConfig.getLanguage() == "de") AppConfig.mapDownloadUrlSetting.value + "downloads"
        else AppConfig.mapDownloadUrlSetting.value + "en/downloads"
        val otaUrlFile = if (AppConfig.getLanguage() == "de") AppConfig.mapDownloadUrlSetting.value + "downloads/europe"
        else AppConfig.mapDownloadUrlSetting.value + "en/downloads/europe"

        val otaHomepageLink =
            """<b><a href="${otaUrlHomepage}">""" + getString(R.string.mapDownloadLinkTextOther) + "</a></b>"

        val otaFileLink =
            """<b><a href="${otaUrlFile}">""" + getString(R.string.mapDownloadLinkTextEurope) + "</a></b>"

        val mapInstallButtonText = getString(R.string.mapDownloadLinkTextInstallOthersButton)

        val mapInstallButtonTextBold = """<b>${mapInstallButtonText}</b>"""

        // The four HTML fragments are passed as format arguments in this order; the string
        // resource decides where each one appears.
        val mapInstallDirections = getString(
            R.string.mapDownloadLinkText2,
            "<b>OpenAndroMaps</b>",
            mapInstallButtonTextBold,
            otaFileLink,
            otaHomepageLink
        )

        // Unless the configuration keeps line breaks, newlines are turned into <br/> so the breaks
        // survive HTML conversion.
        binding.openandromapTeaser.text =
            AppUtils.toSpanned(
                if (AppConfig.keepsLineBreaks()) mapInstallDirections else mapInstallDirections.replace(
                    "\n",
                    "<br/>"
                )
            )
        // Without this movement method, the anchors in the teaser text would not respond to taps.
        binding.openandromapTeaser.movementMethod = LinkMovementMethod.getInstance()

        val dir = MapDownloadMgr.getExtractDirectory()

        // From Android 10 the extract directory is not chosen freely; internal or external storage is offered instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.extractDir.visibility = View.GONE
            // The spinner appears only when external storage exists; otherwise it is hidden and
            // maps stay in the internal default directory.
            if (AppConfig.getExternalStorageDir() != null) {
                ArrayAdapter.createFromResource(
                    this,
                    R.array.mapDownloadStorage,
                    android.R.layout.simple_spinner_dropdown_item
                ).also { adapter ->
                    binding.fileSource.adapter = adapter
                    val defaultMapDirectory = AppConfig.getDirectory("Map/RoadMap")
                    // Position 0 is selected when the current extract directory equals the
                    // internal default, and position 1 otherwise. This agrees with defaultIndex,
                    // so a selection callback for this preset position changes nothing.
                    binding.fileSource.setSelection(if (MapDownloadMgr.getExtractDirectory() == defaultMapDirectory) 0 else 1)
                    binding.fileSource.onItemSelectedListener = this
                }
            } else {
                binding.fileSource.visibility = View.GONE
            }
        } else {
            binding.fileSource.visibility = View.GONE
            // Before Android 10 the current path is shown as text, and the button opens the
            // directory picker.
            binding.extractDirPath.text = getString(R.string.mapExtractDirectory, dir.toString())
            binding.extractDirBtn.setOnClickListener { chooseExtractDirectory() }
        }

        downloadsAdapter = DownloadFileAdapter(this, this)
        binding.listFiles.adapter = downloadsAdapter

        if (savedInstanceState == null && intent.action == Intent.ACTION_VIEW) {
            intent.data?.let { pendingUri = it.buildUpon().scheme("http").build() }
        }

        // The observer is bound to this activity's lifecycle.
        MapDownloadMgr.mapAvailableLazy.value.observe(
            this,
            ObserverWrapper(DownloadMapRefreshCallback(this))
        )
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        if (MapDownloadMgr.canUseMapStorage()) {
            val defaultMapDirectory = AppConfig.getDirectory("Map/RoadMap")
            // This acts only when the chosen position disagrees with the current directory. For
            // example, if the directory is the default (true) and position 1 is picked (false),
            // the storage switches; picking the position that already matches does nothing.
            if ((MapDownloadMgr.getExtractDirectory() == defaultMapDirectory) != (position == defaultIndex)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppConfig.mapDirectories.setValue(
                        arrayOf(
                            when (position == defaultIndex) {
                                // Position 0 maps to the internal default path and any other
                                // position to external storage. The !! relies on the spinner being
                                // shown only when getExternalStorageDir() is non-null.
                                true -> AppConfig.getDirectory("Map/RoadMap").path
                                else -> AppConfig.getExternalStorageDir()!!.path
                            }
                        )
                    )
                } else {
                    AppConfig.mapDirectories.setValue(arrayOf(MapDownloadMgr.getExtractDirectory().absolutePath))
                }
                launchMapRefresh()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    companion object {
        /**
         * This is the spinner position of the internal default directory, used both for the
         * initial selection and in onItemSelected.
         */
        const val defaultIndex = 0

        // Recursively collects .map files, marking those whose path is in activeList
        fun collectMapFiles(
            fileOrDir: File,
            list: ArrayList<MapFileItem>,
            activeList: Array<String>
        ) {
            // The extension check is case-insensitive, so "/x/A.MAP" counts. The active flag
            // compares path, not absolutePath, against activeList. Files that are neither .map
            // files nor directories are ignored.
            if (fileOrDir.isFile && fileOrDir.absolutePath.lowercase(Locale.ROOT)
                    .endsWith(".map")
            ) {
                list.add(MapFileItem(fileOrDir, fileOrDir.length(), fileOrDir.path in activeList))
                return
            }
            if (fileOrDir.isDirectory) {
                // listFiles returns null for unreadable directories, which are skipped. Results
                // are appended to the caller's list in listing order.
                val files = fileOrDir.listFiles()
                if (files != null) {
                    for (item in files) {
                        collectMapFiles(item, list, activeList)
                    }
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the link saved in onSaveInstanceState, so a prompt that was still pending
        // appears again after recreation.
        savedInstanceState.getString("uriOnResume")
            ?.let { pendingUri = Uri.parse(it) }
    }

    /** Before Android 10: the pilot picks the directory the maps are installed in (and read from). */
    fun chooseExtractDirectory() {
        val properties = DialogProperties()
        properties.selection_mode = DialogConfigs.SINGLE_MODE
        properties.selection_type = DialogConfigs.DIR_SELECT
        // The picker is rooted at DialogConfigs.DEFAULT_DIR and opens at the current extract
        // directory.
        properties.root = File(DialogConfigs.DEFAULT_DIR)
        properties.offset = MapDownloadMgr.getExtractDirectory()
        val dialog = FilePickerDialog(this, properties)
        dialog.setTitle(getString(R.string.mapExtractDirectoryChange))
        dialog.setDialogSelectionListener { files ->
            if (files.isNotEmpty()) {
                // In single mode only files[0] is used, and it replaces the whole mapDirectories
                // list with one entry.
                AppConfig.mapDirectories.setValue(arrayOf(files[0]))
                binding.extractDirPath.text = getString(R.string.mapExtractDirectory, files[0])
                launchMapRefresh()
            }
        }
        dialog.show()
    }

    fun launchMapRefresh() {
        // The loader runs on the IO dispatcher within this activity's scope.
        launch(Dispatchers.IO) {
            MapFileListLoader(this@DownloadMapActivity).on()
        }
    }

    override fun onResume() {
        super.onResume()

        // Dismissing the dialog clears pendingUri, so the same link is not offered again on the
        // next resume.
        pendingUri?.let { uri ->
            val builder = AlertDialog.Builder(this)
            builder.setCancelable(true)
            builder.setTitle(R.string.mapDownloadDialogTitle)
            builder.setMessage(
                getString(R.string.mapDownloadDialogQuestion, uri.toString())
            )
            builder.setOnDismissListener { pendingUri = null }
            builder.setPositiveButton(R.string.dlgYes, ClickActionListener(this, 15, uri))
            builder.setNegativeButton(R.string.dlgNo, DialogButtonListener(2))
            builder.create().show()
        }

        // A fresh query and a new adapter are created on every resume, so the list reflects
        // downloads that changed while the activity was paused.
        val cursor = downloadManager.query(DownloadManager.Query())
        binding.listDownloads.adapter = DownloadMapAdapter(this, this, cursor)

        launchMapRefresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The link is saved only when one is pending; restore checks for the key.
        if (pendingUri != null)
            outState.putString("uriOnResume", pendingUri.toString())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back finishes the activity directly, just like the up button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Unlike onCreate, this has no first-creation check: a new VIEW link replaces any pending
        // one and is offered at the following onResume.
        if (intent.action == Intent.ACTION_VIEW)
            intent.data?.let { pendingUri = it.buildUpon().scheme("http").build() }
    }
}
