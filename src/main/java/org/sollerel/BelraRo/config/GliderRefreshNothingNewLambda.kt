package org.sollerel.BelraRo.config

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.DrawableUtils

/**
 * Shows the no-new-gliders message on the activity's base context after a fetch reports nothing
 * new.
 */
internal class GliderRefreshNothingNewLambda(private val activity: ChooseGliderActivity) {
	suspend operator fun invoke() {
		DrawableUtils.showMessage(activity.baseContext, R.string.prefGliderRefreshDownloadedNothingNew, false)
	}
}
