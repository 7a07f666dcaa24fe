/*
 * Builds the obstacle fragment's list of countries and their files from the obstacle DAO. start
 * launches load on the IO dispatcher. load reads the file list, the selected country ids and the
 * download records in the caller's context. It then switches to the main dispatcher to group the
 * files by country, work out each file's status, replace the adapter's items, refresh it and
 * invalidate the recycler view. The fragment's adapter and binding must be available when load
 * resumes on the main thread.
 */
package org.sollerel.BelraRo.config

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.airspace.webservice.AirwebDatabase
import org.sollerel.BelraRo.airspace.webservice.DownloadInfoRecord
import org.sollerel.BelraRo.airspace.webservice.ObstacleFileInfo

class ObstacleDataLoader(private val fragment: AirspaceObstaclesFragment) {

    /** Loads the obstacle file list in [scope] on the IO dispatcher (as the fragment starts it from Java). */
    fun start(scope: CoroutineScope): Job = scope.launch(Dispatchers.IO) { load() }

    private fun loadFiles(): List<ObstacleFileInfo> {
        val dao = AirwebDatabase.instance().obstacleDao()
        return dao.getObstacleFiles()
    }

    private fun loadSelected(): List<Int> {
        val dao = AirwebDatabase.instance().obstacleDao()
        return dao.getSelectedCountries()
    }

    private fun loadDownloadInfo(): List<DownloadInfoRecord> {
        val dao = AirwebDatabase.instance().obstacleDao()
        return dao.getDownloadInfo()
    }

    /**
     * The three DAO reads happen in the caller's context, so callers other than start must not
     * call this from the main thread if the DAO blocks.
     */
    suspend fun load() {
        val files = loadFiles()
        val selected = loadSelected()
        val downloaded = loadDownloadInfo()

        withContext(Dispatchers.Main) {
            fragment.adapter.run {
                // The clear and the refill happen inside the same main-thread block, so no
                // dispatch runs between them.
                items.clear()
                val countries = mutableListOf<ObstacleCountry>()
                for (file in files) {
                    // Countries keep the order in which their first file appears. The selected
                    // flag is decided once, when the first file of that country creates it.
                    var country = countries.firstOrNull { it.countryId == file.countryId }
                    if (country == null) {
                        val v = file.countryId in selected
                        country = ObstacleCountry(file.countryId, file.countryName, mutableListOf(), v)
                        countries += country
                    }

                    val info = downloaded.firstOrNull { it.fileId == file.fileId }
                    // No download record gives NOT_FETCHED, a record with the same lastModified
                    // gives DOWNLOADED, and any other lastModified gives OUTDATED. For example, a
                    // file at 5 against a record at 4 is OUTDATED.
                    val status = if (info == null) {
                        ObstacleCountryFile.Status.NOT_FETCHED
                    } else if (info.lastModified == file.lastModified) {
                        ObstacleCountryFile.Status.DOWNLOADED
                    } else {
                        ObstacleCountryFile.Status.OUTDATED
                    }

                    // parsedCount falls back to 0 for a file with no download record.
                    val countryFile = ObstacleCountryFile(
                        file.fileName,
                        file.fileDescription,
                        status,
                        info?.parsedCount ?: 0,
                    )

                    country.files += countryFile
                }
                items.addAll(countries)
                refresh()
            }

            fragment.binding.recyclerView.invalidate()
        }
    }
}
