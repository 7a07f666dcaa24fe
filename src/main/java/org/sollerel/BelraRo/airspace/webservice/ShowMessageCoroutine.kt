package org.sollerel.BelraRo.airspace.webservice

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.DrawableUtils

// Shows a message to the user
private fun ShowMessageCoroutine(text:String, warn: Boolean) {
	// The context comes from AppConfig, so callers need not pass one.
	DrawableUtils.showMessage(AppConfig.getContext(), text, warn)
}
