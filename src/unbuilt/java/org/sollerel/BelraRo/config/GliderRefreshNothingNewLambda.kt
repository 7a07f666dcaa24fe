package org.sollerel.BelraRo.config

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.showToast

internal class GliderRefreshNothingNewLambda(private val activity: ChooseGliderActivity) {
	suspend operator fun invoke() {
		showToast(activity.baseContext, R.string.prefGliderRefreshDownloadedNothingNew, false)
	}
}
