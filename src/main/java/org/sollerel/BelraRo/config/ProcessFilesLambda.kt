package org.sollerel.BelraRo.config

import android.view.View
import java.util.ArrayList

/**
 * Suspending callable that asks the airspace fragment to parse its full file list, passing the
 * given views along.
 */
class ProcessFilesLambda(
    private val airspaceFiles: AirspaceFilesFragment,
    private val views: ArrayList<View>,
) {
    suspend operator fun invoke() {
        airspaceFiles.parseAirspaceFiles(airspaceFiles._allFiles, views)
    }
}
