package org.sollerel.BelraRo.activelook

import app.widget.settings.UrlWidget
import org.sollerel.BelraRo.config.ConfigViewModel

// The names ClickActionListener reads these values by.

/** The import activity's view model, as read through its lazy holder (ImportConfigActivity.viewModel). */
val ConfigViewModel.value: ConfigViewModel
    get() = this

/** The URL of a web page widget's URL setting. */
var UrlWidget.value: String?
    get() = url
    set(v) {
        // This writes straight through to url, so reading value gives url back, null included.
        url = v
    }
