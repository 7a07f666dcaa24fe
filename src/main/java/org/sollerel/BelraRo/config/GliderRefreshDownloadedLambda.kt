package org.sollerel.BelraRo.config

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.DrawableUtils

/**
 * Runs after new gliders arrive: it repopulates the activity's lists, then shows the downloaded
 * message.
 */
internal class GliderRefreshDownloadedLambda(private val activity: ChooseGliderActivity) {
	suspend operator fun invoke() {
		activity.populateLists()
		DrawableUtils.showMessage(activity.baseContext, R.string.prefGliderRefreshDownloaded, false)
	}
}
