/*
 * Turns the task-share server response into an import. A non-200 status shows an error and stops.
 * A 200 with a body builds a summary from response headers, asks for confirmation in a suspended
 * dialog, and only then passes the JSON body to loadTask.
 */
package org.sollerel.BelraRo.navig

import android.app.AlertDialog
import com.google.gson.JsonElement
import kotlin.coroutines.suspendCoroutine
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.CallbackClickListener
import retrofit2.Response

internal suspend fun TaskImportController.handleTaskCodeResponse(result: Response<JsonElement>) {
    if (result.code() != 200) {
        if (result.code() == 404) {
            val msg = activity.getString(R.string.navCompLoadTaskCodeNotFound)
            showMessage(msg)
        } else {
            // For statuses other than 404, the server's error text is shown only if there is an
            // error body. Otherwise the failure is silent.
            result.errorBody()?.string()?.let { showMessage(it) }
        }
        return
    }
    // A 200 response with no body ends quietly without a dialog.
    val body = result.body() ?: return
    var msg = ""
    val headers = result.headers()
    // OkHttp header lookup ignores case. When both headers are present, the message reads the
    // last-modified line, a newline, then the author line. With neither header the dialog message
    // is empty.
    headers["last-modified"]?.let {
        msg += activity.resources.getString(R.string.navCompLoadTaskCodeLastModif, it) + "\n"
    }
    headers["author"]?.let {
        msg += activity.resources.getString(R.string.navCompLoadTaskCodeAuthor, it)
    }
    // The coroutine stays suspended until the OK, cancel or cancel-listener callback resumes cont
    // with a Boolean.
    val confirmed = suspendCoroutine<Boolean> { cont ->
        val dialog = AlertDialog.Builder(activity)
            .setNegativeButton(R.string.dlgCancel, CallbackClickListener(8, cont))
            .setPositiveButton(R.string.dlgOk, CallbackClickListener(9, cont))
            .setOnCancelListener(CancelContinuationListener(1, cont))
            .setTitle(R.string.navCompLoadTaskCode)
            .setMessage(msg)
            .create()
        dialog.show()
    }
    if (confirmed) {
        loadTask(body)
    }
}
