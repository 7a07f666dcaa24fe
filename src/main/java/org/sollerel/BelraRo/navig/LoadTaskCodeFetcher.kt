/*
 * Downloads a shared task by its code and sends the response to handleTaskCodeResponse on the main
 * thread. Any failure, including one thrown while handling the response, ends in a message to the
 * user rather than propagating.
 */
package org.sollerel.BelraRo.navig

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.R

internal suspend fun TaskImportController.fetchTaskCode(taskCode: String) {
    try {
        // The request runs on the caller's context, which is the IO dispatcher when called from
        // showTaskCodeInput.
        val response = taskShareApi.loadTask(taskCode)
        withContext(Dispatchers.Main) {
            handleTaskCodeResponse(response)
        }
    } catch (e: IOException) {
        // IOException is caught first so network failures get the formatted message, while every
        // other exception shows only its toString.
        val msg = activity.getString(R.string.navTaskShareIOError, e.toString())
        showMessage(msg)
    } catch (e: Exception) {
        showMessage(e.toString())
    }
}
