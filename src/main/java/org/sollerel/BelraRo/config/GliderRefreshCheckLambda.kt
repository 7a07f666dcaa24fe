/*
 * Fetches glider data, then on the main dispatcher either reports that nothing is new or refreshes
 * the activity's lists.
 */
package org.sollerel.BelraRo.config

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.rest.apis.GliderLoader
import org.sollerel.BelraRo.util.GliderType

internal class GliderRefreshCheckLambda(private val activity: ChooseGliderActivity) {
	suspend operator fun invoke() {
		if (!GliderLoader.fetchGliders()) {
			withContext(Dispatchers.Main) { GliderRefreshNothingNewLambda(activity)() }
			// On a failed or empty fetch, nothing is saved or passed on.
			return
		}
		withContext(Dispatchers.Main) { GliderRefreshDownloadedLambda(activity)() }
		// Saving and passing the gliders on happen after the UI update has finished.
		GliderType.saveGliders(activity.baseContext)
		org.sollerel.BelraRo.util.ParagliderProducer.follow(GliderType.gliders)
	}
}
