/*
 * Reads a picked task file as text, with a size limit, and passes it to parseTaskString.
 */
package org.sollerel.BelraRo.navig

import android.net.Uri
import org.sollerel.BelraRo.util.AppUtils

internal suspend fun TaskImportController.readTaskFile(uri: Uri) {
    // A null result from readLimitedText means nothing is parsed.
    AppUtils.readLimitedText(activity, uri, 32000)?.let {
        parseTaskString(it)
    }
}
