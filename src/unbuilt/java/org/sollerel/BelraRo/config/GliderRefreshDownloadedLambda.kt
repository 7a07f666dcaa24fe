package org.sollerel.BelraRo.config

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.showToast

internal class GliderRefreshDownloadedLambda(private val activity: ChooseGliderActivity) {
	suspend operator fun invoke() {
		activity.fillInAdapters()
		showToast(activity.baseContext, R.string.prefGliderRefreshDownloaded, false)
	}
}
