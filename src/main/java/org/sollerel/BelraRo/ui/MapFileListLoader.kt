package org.sollerel.BelraRo.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.config.AppConfig
import java.io.File

/** Lists the installed .map files (extract directory and the map files in use) for DownloadMapActivity. */
class MapFileListLoader(val activity: DownloadMapActivity) {

    /** Collects the map files (on the calling, background thread) and shows them (on the UI thread). */
    suspend fun on() {
        val active = AppConfig.mapDirectories.getValue()
        val list = ArrayList<MapFileItem>()
        // LinkedHashSet keeps the extract directory first and drops roots given twice.
        val roots = LinkedHashSet<File>()
        roots.add(MapDownloadMgr.getExtractDirectory())
        roots.add(MapDownloadMgr.getMapDirectory())
        active.forEach { roots.add(File(it)) }
        val seen = HashSet<String>()
        for (root in roots) {
            val found = ArrayList<MapFileItem>()
            DownloadMapActivity.collectMapFiles(root, found, active)
            // A file reached from two roots is listed once, with the item from the first root that
            // finds it.
            found.filter { seen.add(it.file.path) }.forEach { list.add(it) }
        }
        // a single directory in use means all its maps are used
        val allOfDir = if (active.size == 1 && File(active[0]).isDirectory) active[0] else null
        val items = list.map {
            if (allOfDir != null && it.file.path.startsWith(allOfDir)) MapFileItem(it.file, it.size, true) else it
        }.sorted()
        // The list is shown only when the activity has an adapter.
        withContext(Dispatchers.Main) {
            activity.downloadsAdapter?.let { adapter ->
                adapter.clear()
                adapter.addAll(items)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
