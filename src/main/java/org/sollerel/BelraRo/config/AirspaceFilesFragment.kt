/*
 * Lists the airspace files found in the app's Airspaces directory, plus any enabled filenames
 * missing from it, as one checkbox row each, then parses the files in the background to fill in
 * each row. reloadFileList builds the entry array and the row views in the same order. It hands
 * both to parseAirspaceFiles on an IO coroutine, which sends each result back to the main thread
 * through updateAirspaceView. setFileChecked takes an entry and its new state, writes the enabled
 * names to AppConfig and asks AirspaceRepository to reload. The import button opens a document
 * picker, and the picked document is copied on an IO coroutine.
 */
package org.sollerel.BelraRo.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import org.sollerel.BelraRo.util.FileComparator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.DialogClickListener
import org.sollerel.BelraRo.airspace.Airspace
import org.sollerel.BelraRo.airspace.AirspaceParser
import org.sollerel.BelraRo.airspace.AirspaceRepository
import org.sollerel.BelraRo.airspace.ParseError
import org.sollerel.BelraRo.util.DrawableUtils
import java.io.File
import kotlin.coroutines.CoroutineContext

class AirspaceFilesFragment : Fragment(), CoroutineScope {
    companion object {
        const val NO_REQUEST = 0
    }

    /**
     * Every launch in this fragment runs in this MainScope, so it uses the main dispatcher unless
     * one is passed, as the IO launches here do.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    lateinit var _container: ViewGroup
    lateinit var _inflater: LayoutInflater
    /**
     * True while reloadFileList builds rows; setFileChecked returns at once during that time.
     */
    var reloading = false

    /**
     * Returns a file in the Airspaces directory that does not exist yet: the given name if it is
     * free, otherwise the first free numbered variant. For example, if alps.txt and alps_1.txt
     * both exist, the result is alps_2.txt. Throws if all 100000 variants are taken.
     */
    fun findFreeAirspaceFile(name: String): File {
        val airspaceDir = AppConfig.getDir("Airspaces")
        val file = File(airspaceDir, name)
        if (!file.exists()) {
            return file
        }
        for (i in 1..100000) {
            val nname = "${file.nameWithoutExtension}_$i.${file.extension}"
            val candidate = File(AppConfig.getDir("Airspaces"), nname)
            if (!candidate.exists()) {
                return candidate
            }
        }
        throw RuntimeException("Could not find a free filename for airspace import.")
    }

    lateinit var _allFiles: Array<ConfigFileEntry>

    /**
     * Handles the entries in order and updates the view at the same index, so fileItems and views
     * must have the same length and order.
     */
    suspend fun parseAirspaceFiles(fileItems: Array<ConfigFileEntry>, views: ArrayList<View>) {
        val parser = AirspaceParser()
        for (fi in fileItems.indices) {
            // Stops before the next file once inactive; rows not yet reached keep their
            // reading-file text.
            if (isActive == false) {
                return
            }
            val fitem = fileItems[fi]
            if (fitem.isBuiltIn) {
                parser.parseFile(fitem.file)
                // isChecked records here that parsing produced errors; setFileChecked reads it to
                // show the warning when the entry is enabled.
                fitem.isChecked = parser.errors.size > 0

                val airspaces = parser.airspaces
                val errors = parser.errors
                val v = views[fi]
                // The loop runs on IO, but views may only be touched on the main thread.
                withContext(Dispatchers.Main) {
                    updateAirspaceView(v, airspaces as ArrayList<Airspace>, errors as ArrayList<ParseError>)
                }
            } else {
                // Error reading file
                val errors = arrayListOf(ParseError(-1, AppConfig.getString(R.string.airspaceErrorReadingFile)))
                // Nothing is parsed for this entry; its row gets an empty airspace list and one
                // error with line -1.
                val airspaces2 = arrayListOf<Airspace>()
                val v = views[fi]
                withContext(Dispatchers.Main) {
                    updateAirspaceView(v, airspaces2, errors)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Taken on the main thread before the IO coroutine starts; requireContext throws if the
        // fragment is not attached.
        val context = requireContext()

        when (requestCode) {
            // 10 is the request code the import button passes in onCreateView.
            10 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return
                    }
                    val uri = data.getData() ?: return
                    launch(Dispatchers.IO) {
                        copyUriToFile(context, uri)
                    }
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container_: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.airspace_files, container_, false)
        _container = v.findViewById<ViewGroup>(R.id.container)
        this._inflater = inflater

        v.findViewById<Button>(R.id.importOaBtn).setOnClickListener {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.setType("*/*")
            startActivityForResult(intent, 10)
        }

        // Uses _container and _inflater, so it must run after they are set above.
        reloadFileList()
        return v
    }

    private var reloadJob: Job? = null

    override fun onDestroy() {
        // Cancels the background parse started by reloadFileList.
        reloadJob?.cancel()
        super.onDestroy()
    }

    fun setFileChecked(item: ConfigFileEntry, checked: Boolean) {
        if (reloading) {
            return;
        }
        // Warn when enabling a file that had parse errors
        if (item.isChecked && checked) {
            val activity = activity
            if (activity != null) {
                val dlg = AlertDialog.Builder(activity)
                dlg.setIcon(android.R.drawable.ic_dialog_alert)
                dlg.setCancelable(false)
                dlg.setMessage(R.string.airspaceParseWarning)
                dlg.setPositiveButton(R.string.dlgOk, DialogClickListener(2))
                dlg.show()
            }
        }
        item.isEnabled = checked

        // Rebuilds the whole list from every entry rather than adding or removing one name, so the
        // stored order follows _allFiles. For example, with a.txt enabled and b.txt just checked,
        // the value becomes [a.txt, b.txt].
        val enabledAirspaceFiles = AppConfig.enabledAirspaceFiles
        enabledAirspaceFiles.value =
                _allFiles.filter { it.isEnabled }.map { it.file.name }.toTypedArray()
        AirspaceRepository.getInstance().loadAsync(context)
    }

    fun reloadFileList() {
        // Cancels any parse still running for the previous list, since its views are about to be
        // removed.
        reloadJob?.cancel()

        val enabledFilenames = AppConfig.enabledAirspaceFiles.value
        val airaceFiles = AppConfig.getDir("Airspaces").listFiles()
        if (airaceFiles == null) {
            DrawableUtils.showToast(activity, getString(R.string.airspaceCannotReadDirectory))
            _allFiles = arrayOf()
        } else {
            // Keyed by filename, so an enabled name that exists on disk reuses its entry instead
            // of adding a second one.
            val filesMap = HashMap<String, ConfigFileEntry>()
            for (file in airaceFiles) {
                if (!file.isFile) {
                    continue
                }
                val filename = file.name
                filesMap[filename] = ConfigFileEntry(file, true, false)
            }
            for (filename in enabledFilenames) {
                if (filesMap.containsKey(filename)) {
                    filesMap[filename]!!.isEnabled = true
                } else {
                    // Non-existent file is enabled
                    val file = File("Airspaces", filename)
                    filesMap[filename] = ConfigFileEntry(file, false, true)
                }
            }
            // HashMap order is arbitrary, so the entries are sorted before the views are built.
            val filesList = filesMap.values.sortedWith(FileComparator(22))
            _allFiles = filesList.toTypedArray()
        }

        val panel = _container.findViewById<ViewGroup>(R.id.panelFiles)
        panel.removeAllViews()
        // With no entries, the empty panel shows and no parse job starts.
        if (_allFiles.isEmpty()) {
            _container.findViewById<View>(R.id.panelEmpty).visibility = View.VISIBLE
            return;
        }
        reloading = true

        val views = arrayListOf<View>()
        _container.findViewById<View>(R.id.panelEmpty).visibility = View.GONE

        for (item in _allFiles) {
            val viewEntry = _inflater.inflate(R.layout.airspace_files_item, _container, false)
            // views[i] belongs to _allFiles[i]; parseAirspaceFiles depends on this pairing.
            views.add(viewEntry)
            val cb = viewEntry.findViewById<CheckBox>(R.id.checkbox)
            cb.isChecked = item.isEnabled
            // The checkbox takes no direct input and keeps no saved state, so its value comes only
            // from item.isEnabled and the panelRight click listener.
            cb.isSaveEnabled = false
            cb.isEnabled = false
            viewEntry.findViewById<TextView>(R.id.name).text = item.file.name
            viewEntry.findViewById<TextView>(R.id.description)
                    .setText(R.string.airspaceReadingFile)
            panel.addView(viewEntry)

            viewEntry.findViewById<View>(R.id.panelRight)
                .setOnClickListener(CheckBoxToggleListener(cb, 0))
            viewEntry.findViewById<View>(R.id.panelRight)
                .setOnLongClickListener(DeleteConfirmLongClickListener(this, item, 0))

            cb.setOnCheckedChangeListener(CompoundCheckListener(this, 0, item))
        }
        reloading = false

        // Parsing starts only after all rows exist, so each row first shows the reading-file text.
        reloadJob = launch(Dispatchers.IO) {
            parseAirspaceFiles(_allFiles, views)
        }
    }

    // Intentionally saves no state; the file list is rebuilt on creation
    override fun onSaveInstanceState(outState: Bundle) {}
}
