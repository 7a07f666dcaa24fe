/*
 * Fetches the device check on the IO dispatcher, logs its HTTP status, then hands success to the
 * callback on the main thread. launchCheckRequest starts this in GlobalScope, so callers without a
 * coroutine can run it.
 */
@file:JvmName("CheckRequestCoroutine")

package org.sollerel.BelraRo.rest

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sollerel.BelraRo.util.Logger

internal suspend fun checkRequestCoroutine(callback: (Boolean) -> Unit) {
    try {
        val resp = withContext(Dispatchers.IO) { DeviceAuthFetcher.fetch() }
        Logger.logInfoTagged("bss", "/check, status=%d".format(resp.code()))
        withContext(Dispatchers.Main) { checkResultCallbackLambda(callback, resp) }
    } catch (ex: Exception) {
        // Any exception is only logged, including one thrown by the callback, and then the
        // callback is not called.
        Logger.logErrorException(ex)
    }
}

/** Runs the device check in the background; for Java callers (PreferencesScreenClickListener). */
@OptIn(DelicateCoroutinesApi::class)
fun launchCheckRequest(callback: (Boolean) -> Unit): Job =
    GlobalScope.launch(Dispatchers.Default) { checkRequestCoroutine(callback) }
