/*
 * Forwards the URI to this controller's scanQrFromImage.
 */
package org.sollerel.BelraRo.navig

import android.net.Uri

internal suspend fun TaskImportController.importUri(uri: Uri) {
    scanQrFromImage(uri)
}
